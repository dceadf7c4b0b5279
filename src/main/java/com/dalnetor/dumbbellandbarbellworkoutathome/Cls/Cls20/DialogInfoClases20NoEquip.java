/*
 * Builds and shows, straight from its constructor, a title-less dialog listing fifteen exercises,
 * each as a row of name text, an animated GIF read from the app assets and a seconds label. The
 * caller only has to construct the object, and no reference to the dialog is kept, so it stays up
 * until the close icon, the back key or an outside touch dismisses it. The rows are filled in
 * three passes (texts, then GIFs, then seconds), and each pass uses the same row index.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20;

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

public class DialogInfoClases20NoEquip {

    /**
     * The context serves both as the dialog's host and as the source of the asset manager used for
     * the GIFs; P10 passes itself.
     */
    public DialogInfoClases20NoEquip(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key and an outside touch also dismiss the dialog, not only the
        // close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own background without the
        // default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The lookups below only find views after setContentView has run, so this order must stay.
        // The close icon only dismisses the dialog and touches nothing in the calling screen.
        ImageView ib = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row N takes one string resource here and the GIF asset of the same name further down,
        // for example text01 gets z04 and gif01 gets z04.gif. If a row is changed in one list, it
        // must be changed the same way in the other.
        TextView textView01 = (TextView) dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z04);
        TextView textView02 = (TextView) dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z05);
        TextView textView03 = (TextView) dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z06);
        TextView textView04 = (TextView) dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z08);
        TextView textView05 = (TextView) dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z09);
        TextView textView06 = (TextView) dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z10);
        TextView textView07 = (TextView) dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z23);
        TextView textView08 = (TextView) dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z40);
        TextView textView09 = (TextView) dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z41);
        TextView textView10 = (TextView) dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z42);
        TextView textView11 = (TextView) dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z43);
        TextView textView12 = (TextView) dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z44);
        TextView textView13 = (TextView) dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z45);
        TextView textView14 = (TextView) dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z46);
        TextView textView15 = (TextView) dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z47);

        // Each GIF is read fully into a byte array and passed to the view, which then animates it.
        // Every load has its own try block, so if one asset cannot be opened its IOException is
        // caught, that view stays empty and the other rows still load.
        GifImageView gf01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z04.gif"));
            gf01.setBytes(bytes);
            gf01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z05.gif"));
            gf02.setBytes(bytes);
            gf02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z06.gif"));
            gf03.setBytes(bytes);
            gf03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gf04.setBytes(bytes);
            gf04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z09.gif"));
            gf05.setBytes(bytes);
            gf05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z10.gif"));
            gf06.setBytes(bytes);
            gf06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gf07.setBytes(bytes);
            gf07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z40.gif"));
            gf08.setBytes(bytes);
            gf08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z41.gif"));
            gf09.setBytes(bytes);
            gf09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z42.gif"));
            gf10.setBytes(bytes);
            gf10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gf11.setBytes(bytes);
            gf11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gf12.setBytes(bytes);
            gf12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gf13.setBytes(bytes);
            gf13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z46.gif"));
            gf14.setBytes(bytes);
            gf14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gf15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z47.gif"));
            gf15.setBytes(bytes);
            gf15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same plain "40", which matches the forty-second countdown that P10
        // runs. These labels are literal strings, not resources.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show() is called last, so the dialog appears only after all rows and GIFs have been
        // filled in on the calling thread.
        dialog.show();
    }
}
