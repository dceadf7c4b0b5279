/*
 * Builds and shows a borderless dialog listing eight exercises, each slot with a text label, an
 * animated GIF read from the app's assets and a fixed "35" seconds label, under two muscle
 * headings. All the work happens in the constructor, so creating an instance is what displays the
 * dialog, and the object keeps no state afterwards. The close icon is the only view given a
 * listener, and it dismisses the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9;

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

public class DialogInfoClase9Entreno5 {

    /**
     * Callers such as the pause screen only construct this class and discard the result, because
     * the constructor itself fills and shows the dialog.
     */
    public DialogInfoClase9Entreno5(Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss this
        // same dialog.
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise the dialog throws
        // when content is added; removing the title bar leaves the layout's own header on top.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView imageView = dialog.findViewById(R.id.buttonCerrar);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        //titulos

        TextView titulo = dialog.findViewById(R.id.musculo_1);
        // The two headings come from string resources named after muscle numbers, matching the m1
        // and m8 parts of the exercise resource names below.
        titulo.setText(R.string.musculo_1);

        TextView titulo1_ = dialog.findViewById(R.id.musculo_2);
        titulo1_.setText(R.string.musculo_8);

        //texto

        TextView texto_1 = dialog.findViewById(R.id.text01);
        // Slot N's string resource and slot N's GIF asset share a name, for example text01 with
        // barra_m1_4.gif and text08 with barra_m8_2.gif, so changing one slot means changing both
        // to keep the label and the animation matched.
        texto_1.setText(R.string.barra_m1_4);

        TextView texto_2 = dialog.findViewById(R.id.text02);
        texto_2.setText(R.string.barra_m1_7);

        TextView texto_3 = dialog.findViewById(R.id.text03);
        texto_3.setText(R.string.man_m1_16);

        TextView texto_4 = dialog.findViewById(R.id.text04);
        texto_4.setText(R.string.man_m1_20);

        TextView texto_5 = dialog.findViewById(R.id.text05);
        texto_5.setText(R.string.man_m8_1);

        TextView texto_6 = dialog.findViewById(R.id.text06);
        texto_6.setText(R.string.man_m8_14);

        TextView texto_7 = dialog.findViewById(R.id.text07);
        texto_7.setText(R.string.barra_m8_5);

        TextView texto_8 = dialog.findViewById(R.id.text08);
        texto_8.setText(R.string.barra_m8_2);

        //gif

        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // The whole asset is read into memory and handed to the view as bytes; if the file is
            // missing, the IOException is swallowed and only this slot shows no animation while
            // the others still load.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            gifImageView02.setBytes(bytes2);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            gifImageView03.setBytes(bytes3);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("man_m1_20.gif"));
            gifImageView04.setBytes(bytes4);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gifImageView05.setBytes(bytes5);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("man_m8_14.gif"));
            gifImageView06.setBytes(bytes6);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("barra_m8_5.gif"));
            gifImageView07.setBytes(bytes7);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("barra_m8_2.gif"));
            gifImageView08.setBytes(bytes8);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        //segundos

        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Each slot's duration is the literal text "35", not read from resources or from the pause
        // screen's timer.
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

        // show() comes last, so the dialog appears only after every label and GIF has been set.
        dialog.show();
    }
}
