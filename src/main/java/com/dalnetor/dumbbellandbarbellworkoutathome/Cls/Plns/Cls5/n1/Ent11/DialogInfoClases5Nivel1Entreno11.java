/*
 * Builds and shows, in one constructor call, a dialog listing fifteen exercise rows. Each row N
 * gets a string resource in textNN, a GIF read from the assets into gifNN, and the fixed text "35"
 * in secsNN, all found in the cuadro_dialogo_clases_no_equip layout. The object keeps no reference
 * to the dialog, so callers such as P10 use new only for its side effect. The dialog stays open
 * until the close image or the back key dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11;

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

/**
 * Has no fields and no other methods; all work happens in the constructor, so each new instance
 * opens a separate dialog.
 */
public class DialogInfoClases5Nivel1Entreno11 {

    /**
     * context must be able to host a window, such as an Activity; P10 passes itself. Its
     * AssetManager also supplies every GIF.
     */
    public DialogInfoClases5Nivel1Entreno11(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as buttonCerrar.
        dialog.setCancelable(true);
        // Replaces the default window background with transparency, so only what the layout itself
        // draws is visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; called before it, the
        // lookups would return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing is the only action and touches no other state, so an opener that paused
        // itself, as P10 does, stays paused afterwards.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in order, and row N's string resource shares its name with the asset
        // loaded into gifNN below, e.g. text01 gets z63 and gif01 loads z63.gif.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z64);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        // Row 10 uses z65, the same string and GIF that P10 shows for its own exercise, and row 9
        // uses z64, which P10 reads as ejercicio0Name.
        text10.setText(R.string.z65);

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z74);

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z78);

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z83);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        // Row 15 repeats row 3: both use z38 here and z38.gif below.
        text15.setText(R.string.z38);

        // Each GIF block follows the same steps: find the view, read the whole asset into a byte
        // array, hand the bytes to the view and start its animation.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        byte[] bytes01;
        // If opening or reading the asset throws IOException, the empty catch skips setBytes and
        // startAnimation, so that view stays blank while the other rows still load.
        try {
            // IOUtils.toByteArray reads the stream to its end, so the whole GIF sits in memory;
            // all fifteen reads run on the calling thread before show().
            bytes01 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView01.setBytes(bytes01);
            // Animation starts before the dialog is visible, so the GIFs are already playing when
            // it appears.
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes02;
        try {
            bytes02 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes03;
        try {
            bytes03 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes04;
        try {
            bytes04 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes05;
        try {
            bytes05 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes06;
        try {
            bytes06 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes07;
        try {
            bytes07 = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes08;
        try {
            bytes08 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        byte[] bytes09;
        try {
            bytes09 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        byte[] bytes10;
        try {
            bytes10 = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        byte[] bytes11;
        try {
            bytes11 = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        byte[] bytes12;
        try {
            bytes12 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        byte[] bytes13;
        try {
            bytes13 = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        byte[] bytes14;
        try {
            bytes14 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        byte[] bytes15;
        try {
            // z38.gif is read a second time here, into a new array separate from the one read for
            // gif03.
            bytes15 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        // Every duration label gets the literal string "35"; nothing here derives it from the rows
        // or from P10's countdown.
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



        // show() comes last, after every view is filled, so the dialog never appears half
        // populated.
        dialog.show();
    }
}
