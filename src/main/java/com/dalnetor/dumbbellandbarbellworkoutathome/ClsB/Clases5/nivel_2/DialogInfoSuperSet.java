/*
 * Builds and shows a modal dialog listing the eight exercises of a superset routine. Each exercise
 * gets a title string, a looping GIF read from the app's assets and a label holding the literal
 * "35". The constructor does all the work: it inflates the layout, wires the close image, fills
 * the eight text, GIF and label slots in matching order, then shows the dialog. Constructing the
 * object is therefore the whole effect, and no field or state is kept. The dialog closes from the
 * close image or, being cancelable, with the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoSuperSet {

    /**
     * Callers only construct it, as the pause screen does with new DialogInfoSuperSet(this); the
     * resulting object holds nothing and can be dropped.
     */
    public DialogInfoSuperSet(final Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss this
        // same dialog.
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawn shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        ImageView button_cerrar = dialog.findViewById(R.id.buttonCerrar);

        button_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Text//
        TextView text01 = dialog.findViewById(R.id.text01);
        // Slots are paired by index: textNN gets the string whose resource name matches the asset
        // loaded into gifNN below, so changing one exercise means editing its text, GIF and label
        // lines together.
        text01.setText(R.string.barra_m8_2);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m8_4);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m8_9);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m8_15);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_12);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m8_8);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m8_10);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m8_20);

        //GIF//
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // it. If opening or reading throws, the rest of that block is skipped, so that slot stays
        // without animation while the other seven still load.
        InputStream gifStream01;
        byte[] bytes01;
        try {
            gifStream01 = context.getAssets().open("barra_m8_2.gif");
            bytes01 = IOUtils.toByteArray(gifStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        InputStream gifStream02;
        byte[] bytes02;
        try {
            gifStream02 = context.getAssets().open("barra_m8_4.gif");
            bytes02 = IOUtils.toByteArray(gifStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        InputStream gifStream03;
        byte[] bytes03;
        try {
            gifStream03 = context.getAssets().open("man_m8_9.gif");
            bytes03 = IOUtils.toByteArray(gifStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        InputStream gifStream04;
        byte[] bytes04;
        try {
            gifStream04 = context.getAssets().open("man_m8_15.gif");
            bytes04 = IOUtils.toByteArray(gifStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        InputStream gifStream05;
        byte[] bytes05;
        try {
            gifStream05 = context.getAssets().open("barra_m8_12.gif");
            bytes05 = IOUtils.toByteArray(gifStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        InputStream gifStream06;
        byte[] bytes06;
        try {
            gifStream06 = context.getAssets().open("barra_m8_8.gif");
            bytes06 = IOUtils.toByteArray(gifStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        InputStream gifStream07;
        byte[] bytes07;
        try {
            gifStream07 = context.getAssets().open("man_m8_10.gif");
            bytes07 = IOUtils.toByteArray(gifStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        InputStream gifStream08;
        byte[] bytes08;
        try {
            gifStream08 = context.getAssets().open("man_m8_20.gif");
            bytes08 = IOUtils.toByteArray(gifStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        //Secs//
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // All eight labels receive the same literal 35; edit the single line to vary one exercise.
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // Shown only after every view is filled, so the dialog never appears with empty slots.
        dialog.show();
    }
}
