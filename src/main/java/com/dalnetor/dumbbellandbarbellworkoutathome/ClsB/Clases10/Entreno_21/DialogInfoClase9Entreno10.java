/*
 * Builds and shows a dialog listing two muscle names and eight exercises, each with a title, an
 * animated GIF read from the app assets and a seconds field set to "35". Everything happens in the
 * constructor, so creating the object is enough to show the dialog. It has no title, can be
 * cancelled and has a transparent window background, and its close image dismisses it. Pause_10
 * creates it from its info button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21;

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

public class DialogInfoClase9Entreno10 {

    public DialogInfoClase9Entreno10(Context context) {

        // Declared final so the anonymous close listener can capture it and call dismiss on it.
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent background removes the default dialog frame, so only the layout's own
        // drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define every id looked up below: findViewById returns null for an absent
        // id, and the casts and setText calls would then throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.musculo_1)).setText(R.string.musculo_4);
        ((TextView) dialog.findViewById(R.id.musculo_2)).setText(R.string.musculo_5);

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.barra_m3_8);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.barra_m3_26);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.barra_m3_10);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.barra_m3_15);

        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.man_m3_4);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.man_m3_7);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.man_m3_10);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.man_m3_25);

        final GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // Each asset file name matches the string resource set on the text view in the same
            // position, so gif01 to gif08 follow the order of text01 to text08. The whole file is
            // read into memory before it is handed to the view.
            final byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));
            // If opening or reading the asset throws an IOException, the empty catch skips
            // setBytes and startAnimation for this slot only. The remaining slots and the dialog
            // still build normally.
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            final byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("barra_m3_26.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            final byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("barra_m3_10.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            final byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            final byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("man_m3_4.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            final byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        final GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            final byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("man_m3_10.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        // The last slot follows the same read, set and animate pattern as the seven above it.
        final GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            final byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("man_m3_25.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");

        // show() comes last, so every text and animation is in place before the dialog appears;
        // the dialog is not stored, so the caller keeps no handle to it.
        dialog.show();
    }
}
