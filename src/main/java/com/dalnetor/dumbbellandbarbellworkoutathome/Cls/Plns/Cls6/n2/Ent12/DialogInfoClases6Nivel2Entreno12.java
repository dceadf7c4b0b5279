/*
 * Builds and immediately shows a title-less, cancelable dialog listing fifteen exercise rows. Each
 * row pairs a string resource, a GIF read from the app's assets and a seconds label. Everything
 * happens in the constructor: it inflates the layout, wires the close icon, fills the text views,
 * loads each GIF in turn, sets every seconds label, and only then shows the dialog. Rows are
 * matched by position, so the nth text view, GIF view and asset share one base name; row 3, for
 * example, uses R.string.z78 and "z78.gif". Callers just construct it and keep no reference,
 * because the dialog owns its own views and listeners.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The constructor does all the work: there are no fields or other methods, and the instance exists
 * only for the side effect of showing the dialog.
 */
public class DialogInfoClases6Nivel2Entreno12 {
    /**
     * The context must be able to host a Dialog window; P10 passes its Activity. The same context
     * is used to open the GIF assets.
     */
    public DialogInfoClases6Nivel2Entreno12(Context context) {

        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the inflated layout's own shape and colors show,
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Every findViewById call below searches this layout. An id missing from it would return
        // null, and the following setText or setBytes call would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon dismisses the dialog. Because setCancelable(true) was called, the back
        // key also dismisses it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The text views are filled in the same order as the GIF blocks below. Changing one
        // exercise means changing its string id, its asset name and keeping the row index aligned.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // Each GIF block opens the named asset, reads the whole stream into memory with
        // IOUtils.toByteArray, passes the bytes to the GifImageView and starts the animation.
        GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);

        InputStream inputStream01;

        // If opening or reading throws IOException, for example because the asset name does not
        // exist, the catch ends only this block. That row's GIF view stays empty, and the next row
        // still loads.
        try {
            // The asset name must match the string resource on the same row (text01 uses z11), so
            // the label and its animation describe the same exercise.
            inputStream01 = context.getAssets().open("z11.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifView01.setBytes(bytes01);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);

        InputStream inputStream02;

        try {
            inputStream02 = context.getAssets().open("z15.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifView02.setBytes(bytes02);
            gifView02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);

        InputStream inputStream03;

        try {
            inputStream03 = context.getAssets().open("z78.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifView03.setBytes(bytes03);
            gifView03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);

        InputStream inputStream04;

        try {
            // Row 4 follows the same pairing rule: text04 shows R.string.z01 and gif04 plays
            // "z01.gif".
            inputStream04 = context.getAssets().open("z01.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifView04.setBytes(bytes04);
            gifView04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);

        InputStream inputStream05;

        try {
            inputStream05 = context.getAssets().open("z38.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifView05.setBytes(bytes05);
            gifView05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);

        InputStream inputStream06;

        try {
            inputStream06 = context.getAssets().open("z73.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifView06.setBytes(bytes06);
            gifView06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);

        InputStream inputStream07;

        try {
            // Asset names are not zero-padded: row 7 loads "z102.gif", so the names carry no fixed
            // width.
            inputStream07 = context.getAssets().open("z102.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifView07.setBytes(bytes07);
            gifView07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);

        InputStream inputStream08;

        try {
            inputStream08 = context.getAssets().open("z37.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifView08.setBytes(bytes08);
            gifView08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);

        InputStream inputStream09;

        try {
            inputStream09 = context.getAssets().open("z32.gif");
            byte[] bytes09 = IOUtils.toByteArray(inputStream09);
            gifView09.setBytes(bytes09);
            gifView09.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);

        InputStream inputStream10;

        try {
            inputStream10 = context.getAssets().open("z64.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gifView10.setBytes(bytes10);
            gifView10.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);

        InputStream inputStream11;

        try {
            inputStream11 = context.getAssets().open("z33.gif");
            byte[] bytes11 = IOUtils.toByteArray(inputStream11);
            gifView11.setBytes(bytes11);
            gifView11.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);

        InputStream inputStream12;

        try {
            inputStream12 = context.getAssets().open("z55.gif");
            byte[] bytes12 = IOUtils.toByteArray(inputStream12);
            gifView12.setBytes(bytes12);
            gifView12.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);

        InputStream inputStream13;

        try {
            inputStream13 = context.getAssets().open("z49.gif");
            byte[] bytes13 = IOUtils.toByteArray(inputStream13);
            gifView13.setBytes(bytes13);
            gifView13.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);

        InputStream inputStream14;

        try {
            inputStream14 = context.getAssets().open("z43.gif");
            byte[] bytes14 = IOUtils.toByteArray(inputStream14);
            gifView14.setBytes(bytes14);
            gifView14.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);

        InputStream inputStream15;

        try {
            // This is the last of the fifteen rows; the layout must contain gif01 through gif15
            // for every block to find its view.
            inputStream15 = context.getAssets().open("z75.gif");
            byte[] bytes15 = IOUtils.toByteArray(inputStream15);
            gifView15.setBytes(bytes15);
            gifView15.startAnimation();
        } catch (IOException ex) {

        }


        // Every seconds label gets the same literal "40". String.valueOf on a String returns that
        // text unchanged.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText(String.valueOf("40"));

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText(String.valueOf("40"));

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText(String.valueOf("40"));

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText(String.valueOf("40"));

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText(String.valueOf("40"));

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText(String.valueOf("40"));

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText(String.valueOf("40"));

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText(String.valueOf("40"));

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText(String.valueOf("40"));

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText(String.valueOf("40"));

        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText(String.valueOf("40"));

        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText(String.valueOf("40"));

        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText(String.valueOf("40"));

        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText(String.valueOf("40"));

        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        // There are fifteen seconds labels, one per row, matching the fifteen text and GIF rows
        // above.
        secs15.setText(String.valueOf("40"));

        // show() comes last, so the dialog appears already filled. By this point the animations
        // were started on views that were not yet visible.
        dialog.show();
    }
}
