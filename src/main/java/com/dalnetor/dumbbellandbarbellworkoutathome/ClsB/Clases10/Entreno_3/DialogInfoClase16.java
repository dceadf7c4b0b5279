/*
 * Builds and shows a borderless card that lists eight exercises of one routine, each with a name,
 * an animated GIF read from the app's assets and a fixed time value. All the work happens in the
 * constructor. It inflates the layout, wires the close icon to dismiss the card, fills the
 * matching text, GIF and seconds slots in order, and calls show last. Nothing is kept after
 * construction: the Dialog lives on through its own window and the click listener that captures
 * it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3;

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

/**
 * Callers create an instance with new and drop the reference, as Pause_10 does; constructing it is
 * what displays the card.
 */
public class DialogInfoClase16 {

    /**
     * context both owns the Dialog window and supplies the asset manager used to open the GIF
     * files.
     */
    public DialogInfoClase16(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView. The transparent background
        // then lets the layout's own shape form the visible edges.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key also closes the card, besides the close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);
        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Ejercicios texto

        TextView text01 = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);
        TextView text05 = dialog.findViewById(R.id.text05);
        TextView text06 = dialog.findViewById(R.id.text06);
        TextView text07 = dialog.findViewById(R.id.text07);
        TextView text08 = dialog.findViewById(R.id.text08);

        // Slot N here pairs with gifNN below, and each string resource and asset file share the
        // same base name, so replacing one exercise means changing both lines.
        text01.setText(R.string.man_m1_1);
        text02.setText(R.string.barra_m3_1);
        text03.setText(R.string.man_m6_3);
        text04.setText(R.string.barra_m7_14);
        text05.setText(R.string.man_m3_6);
        text06.setText(R.string.barra_m9_4);
        text07.setText(R.string.man_m2_1);
        text08.setText(R.string.man_m8_1);

        //gif//

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        InputStream input01;

        // GifImageView takes a byte array rather than a stream, so the whole asset is read into
        // memory first. If opening or reading fails, this view stays empty and the remaining slots
        // are still filled.
        try {
            input01 = context.getAssets().open("man_m1_1.gif");
            byte[] bytes01 = IOUtils.toByteArray(input01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        InputStream input02;

        try {
            input02 = context.getAssets().open("barra_m3_1.gif");
            byte[] bytes02 = IOUtils.toByteArray(input02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        InputStream input03;

        try {
            input03 = context.getAssets().open("man_m6_3.gif");
            byte[] bytes03 = IOUtils.toByteArray(input03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        InputStream input04;

        try {
            input04 = context.getAssets().open("barra_m7_14.gif");
            byte[] bytes04 = IOUtils.toByteArray(input04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        InputStream input05;

        try {
            input05 = context.getAssets().open("man_m3_6.gif");
            byte[] bytes05 = IOUtils.toByteArray(input05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        InputStream input06;

        try {
            input06 = context.getAssets().open("barra_m9_4.gif");
            byte[] bytes06 = IOUtils.toByteArray(input06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        InputStream input07;

        try {
            input07 = context.getAssets().open("man_m2_1.gif");
            byte[] bytes07 = IOUtils.toByteArray(input07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        InputStream input08;

        try {
            input08 = context.getAssets().open("man_m8_1.gif");
            byte[] bytes08 = IOUtils.toByteArray(input08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        // Segundos

        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        // Every slot shows the same literal 35 rather than a string resource.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");

        // show comes after every slot is filled, so the card never appears half populated.
        dialog.show();


    }
}
