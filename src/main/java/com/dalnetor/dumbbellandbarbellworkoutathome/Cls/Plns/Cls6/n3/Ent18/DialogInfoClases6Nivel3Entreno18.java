/*
 * Builds and shows an info dialog listing fifteen exercise rows, each made of a name text, an
 * animated GIF and a seconds label. Everything happens in the constructor: the dialog window is
 * configured, the layout is inflated, each row's views are filled from string resources, asset
 * files and literals, and then the dialog is shown. Row n uses text n, gif n and secs n, so the
 * three blocks below must stay in the same order. The dialog keeps no state after it is shown, and
 * its close icon dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18;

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

import org.apache.commons.io.IOUtils;

public class DialogInfoClases6Nivel3Entreno18 {
    /**
     * All work is done in the constructor, which shows the dialog before returning, so callers
     * only need to construct it. No reference to the dialog is kept, so it cannot be dismissed
     * from outside.
     */
    public DialogInfoClases6Nivel3Entreno18(Context context) {


        final Dialog dialog = new Dialog(context);
        // Window features must be requested before content is added to a Dialog, so this call has
        // to come before setContentView or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog, in addition to the close icon wired
        // below.
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must be set before any findViewById call; otherwise those lookups return null
        // and the following setText calls fail.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The dialog reference is final so this anonymous listener can capture it and dismiss it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Fifteen name rows are filled in fixed order from string resources. Some resources
        // repeat: z78 is used for rows 1, 8 and 9, and z45 for rows 5 and 13. Each row's GIF below
        // reads the asset with the same base name as its text.
        TextView text1 = (TextView) dialog.findViewById(R.id.text01);
        text1.setText(R.string.z78);
        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z39);
        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z51);
        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z12);
        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z45);
        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z11);
        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z15);
        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z78);
        TextView text9 = (TextView) dialog.findViewById(R.id.text09);
        text9.setText(R.string.z78);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z38);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z22);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z74);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z45);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z33);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z79);

        // Each GIF slot reads the whole asset into memory with IOUtils.toByteArray. It then hands
        // the bytes to the view and starts the animation, which plays while the dialog is open.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // An IOException from a missing or unreadable asset is caught and ignored. That slot
        // simply shows no animation, and the remaining slots still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();

        } catch (IOException ex) {
        }
        // Slots 1, 8 and 9 each open and read z78.gif separately, so three independent byte arrays
        // are created for the same file.
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();

        } catch (IOException ex) {
        }

        // The fifteenth slot is the last GIF; its asset name matches the text set on text15.
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();

        } catch (IOException ex) {
        }

        // Every seconds label gets the literal "35"; nothing here is computed from the timer or
        // passed in by the caller.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // The dialog is shown only after all texts, GIFs and labels are set, so it appears fully
        // populated.
        dialog.show();
    }
}
