/*
 * Builds and at once shows a modal list of fifteen exercise rows. Each row gets a title from a
 * string resource, an animated gif read from the app's assets, and a fixed duration text of "40".
 * All the work happens in the constructor, so creating an instance is the whole call. P10 creates
 * one from its info button after pausing its own countdown, and nothing here resumes that
 * countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

/**
 * Has no fields and no methods besides the constructor, so the object carries no state once built
 * and a caller may drop the reference right away.
 */
public class DC1ActM2 {

        /**
         * The context must be able to host a dialog window and give access to the assets folder;
         * P10 passes itself. The layout set below must contain every id looked up here, or the
         * casts and setText calls that follow fail at runtime.
         */
        public DC1ActM2(Context context) {
            // Declared final so that the close listener can capture it and dismiss this same
            // dialog.
            final Dialog dialog = new Dialog(context);
            // Must run before setContentView, because Android throws if a window feature is
            // requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key also dismisses the dialog, in addition to the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawn shape show, without
            // the default dialog frame colour.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This layout must define buttonCerrar plus text01 to text15, gif01 to gif15 and
            // secs01 to secs15. A row's title, gif and duration share the same two-digit suffix.
            dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

            // The cast expects the close control to be an ImageView; any other view type under
            // this id throws ClassCastException.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; it does not restart the caller's timer or
                    // animation.
                    dialog.dismiss();
                }
            });

            /** EJERCICIOS */
            ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z18);
            ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z34);
            ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z56);
            ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z59);
            ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z86);
            ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z100);
            ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z101);
            ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z08);
            ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z56);
            ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z52);
            ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z93);
            ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z44);
            ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z48);
            ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z18);
            ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z34);

            // Every block below follows one pattern, and its asset name must match the string
            // resource set on the same row's text view (row 1 uses z18 for both), so a change to
            // one list needs the same change to the other. Rows 3 and 9 share z56, rows 1 and 14
            // share z18, and rows 2 and 15 share z34.
            String ejercicioGif = "z18.gif";
            // gif01 to gif15 must be GifImageView elements in the layout for these casts to hold.
            GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
            try {
                // IOUtils.toByteArray reads the whole gif into memory before the view decodes it.
                // If the asset is absent or unreadable, the IOException skips setBytes and
                // startAnimation, so this row gets no animation while later rows still load.
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif));
                gifImageView.setBytes(buffer);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
            // The variable suffix runs one behind the view id, so ejercicioGif1 feeds gif02 and
            // ejercicioGif14 feeds gif15.
            String ejercicioGif1 = "z34.gif";
            GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif02);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif1));
                gifImageView1.setBytes(buffer);
                gifImageView1.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif2 = "z56.gif";
            GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif03);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif2));
                gifImageView2.setBytes(buffer);
                gifImageView2.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif3 = "z59.gif";
            GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif04);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif3));
                gifImageView3.setBytes(buffer);
                gifImageView3.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif4 = "z86.gif";
            GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif05);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif4));
                gifImageView4.setBytes(buffer);
                gifImageView4.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif5 = "z100.gif";
            GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif06);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif5));
                gifImageView5.setBytes(buffer);
                gifImageView5.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif6 = "z101.gif";
            GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif07);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif6));
                gifImageView6.setBytes(buffer);
                gifImageView6.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif7 = "z08.gif";
            GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif08);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif7));
                gifImageView7.setBytes(buffer);
                gifImageView7.startAnimation();
            } catch (IOException ex) {
            }
            // Row 9 loads the same z56.gif as row 3, so that asset is read and decoded twice into
            // separate buffers.
            String ejercicioGif8 = "z56.gif";
            GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif09);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif8));
                gifImageView8.setBytes(buffer);
                gifImageView8.startAnimation();
            } catch (IOException ex) {
            }
            // Row 10 is z52, the exercise that P10 times.
            String ejercicioGif9 = "z52.gif";
            GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif10);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif9));
                gifImageView9.setBytes(buffer);
                gifImageView9.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif10 = "z93.gif";
            GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif11);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif10));
                gifImageView10.setBytes(buffer);
                gifImageView10.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif11 = "z44.gif";
            GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif12);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif11));
                gifImageView11.setBytes(buffer);
                gifImageView11.startAnimation();
            } catch (IOException ex) {
            }
            String ejercicioGif12 = "z48.gif";
            GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif13);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif12));
                gifImageView12.setBytes(buffer);
                gifImageView12.startAnimation();
            } catch (IOException ex) {
            }
            // Row 14 repeats row 1's z18 entry.
            String ejercicioGif13 = "z18.gif";
            GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif14);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif13));
                gifImageView13.setBytes(buffer);
                gifImageView13.startAnimation();
            } catch (IOException ex) {
            }
            // The last row, row 15, repeats z34 from row 2.
            String ejercicioGif14 = "z34.gif";
            GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif15);
            try {
                byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open(ejercicioGif14));
                gifImageView14.setBytes(buffer);
                gifImageView14.startAnimation();
            } catch (IOException ex) {
            }

            /** DURACION DE LOS EJERCICIOS */
            ((TextView) dialog.findViewById(R.id.secs01)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs02)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs03)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs04)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs05)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs06)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs07)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs08)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs09)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs10)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs11)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs12)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs13)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs14)).setText("40");
            ((TextView) dialog.findViewById(R.id.secs15)).setText("40");

            // Called last, after every row is filled, so the dialog appears with all its content.
            dialog.show();
        }
}
