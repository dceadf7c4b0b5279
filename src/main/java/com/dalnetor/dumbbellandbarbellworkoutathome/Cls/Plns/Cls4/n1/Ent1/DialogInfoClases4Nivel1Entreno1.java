/*
 * Builds and shows, from its constructor alone, a dialog listing fifteen exercises. Each row pairs
 * a title string, an animated GIF read from the assets and a seconds label. Row N takes its text
 * from one string resource and its animation from the asset file of the same name plus ".gif".
 * Text and animation therefore stay matched only while both lists are edited together. The dialog
 * keeps its own views and listener, so the caller holds no reference; it closes through the close
 * button or, since it is cancelable, through a cancel gesture.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1;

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
 * Has no fields or methods, so constructing it is the whole effect; P10 calls it with new and
 * discards the result.
 */
public class DialogInfoClases4Nivel1Entreno1 {

    /**
     * Needs a Context that can host a dialog, such as a running activity. Every view is looked up
     * on the dialog after setContentView, so if the layout lacks an id the lookup returns null and
     * the next call on it throws.
     */
    public DialogInfoClases4Nivel1Entreno1(Context context){

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects the request. The transparent background then leaves the layout to draw
        // its own shape without the default window frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close image is the explicit way out; its listener reaches the dialog through the
        // captured final local.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The fifteen title rows are filled in a fixed order that must line up with the GIF rows
        // below, from text01 with z88 down to text15 with z75.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z88);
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

        GifImageView gif01 = (GifImageView)dialog.findViewById(R.id.gif01);
        // IOUtils reads each GIF fully into memory, and the bytes are handed to the view before
        // its animation starts. If the asset cannot be opened, the IOException is dropped and that
        // row shows no animation, while the other rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));

            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        // Same pattern as the first row, with only the view id and asset name changed. Each block
        // has its own try, so one unreadable file does not stop the rest.
        GifImageView gif02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));

            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));

            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));

            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));

            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));

            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));

            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));

            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = (GifImageView)dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));

            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = (GifImageView)dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));

            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif11 = (GifImageView)dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));

            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif12 = (GifImageView)dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));

            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif13 = (GifImageView)dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));

            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif14 = (GifImageView)dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));

            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif15 = (GifImageView)dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));

            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException e) {
        }

        // Every row gets the same literal value of 35 as plain text rather than a resource, so
        // changing one exercise's seconds means editing its own line here.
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

        // show() is called last, so the dialog appears only after all text and GIF views are
        // filled.
        dialog.show();
    }
}
