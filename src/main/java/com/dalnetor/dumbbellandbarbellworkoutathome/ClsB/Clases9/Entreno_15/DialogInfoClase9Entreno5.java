/*
 * Builds and immediately shows a title-less dialog that lists two muscle groups and eight
 * exercises, each row pairing a text label, an animated GIF read from the app's assets and a
 * seconds label. All the work happens in the constructor: it inflates the layout, fills every view
 * by id, starts the animations and calls show, so callers only construct it, as Pause_10 does from
 * its class-info button without keeping a reference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15;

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
     * Needs a Context that can host a window, such as an activity, because the Dialog is created
     * on it and shown before the constructor returns; the object holds no state afterwards.
     */
    public DialogInfoClase9Entreno5(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView, and the transparent window
        // background lets the layout's own shape show instead of the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon only dismisses; setCancelable(true) also lets the back key dismiss, and
        // nothing is reported back to the caller either way.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Headers take musculo_1 and musculo_8; the rows below are filled in index order, and row
        // N's string name matches the asset loaded into gif0N, e.g. text01 uses barra_m1_4 and
        // gif01 loads barra_m1_4.gif.
        TextView musculo1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_1);
        TextView musculo2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_8);

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.barra_m1_4);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_7);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_16);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m1_20);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m8_1);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m8_14);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m8_5);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m8_2);


        // Each GIF is read fully into a byte array before being handed to the view; if the asset
        // is missing or unreadable the IOException is swallowed, that view gets no bytes and no
        // animation starts, and the remaining rows are still filled.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException e) { }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException e) { }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException e) { }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("man_m1_20.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException e) { }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException e) { }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("man_m8_14.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException e) { }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("barra_m8_5.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException e) { }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("barra_m8_2.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException e) { }

        // All eight rows get the same literal "35", set as plain text rather than from a string
        // resource, so changing the value means editing each of these lines.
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

        // Shown last, so every text and animation is in place before the window appears.
        dialog.show();
    }

}
