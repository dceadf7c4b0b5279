/*
 * Builds and shows a one-off info dialog for a training routine. It lists two muscle labels and
 * eight exercises, each with a title, an animated GIF from the app assets and a fixed seconds
 * label. All the work runs in the constructor: it inflates the layout, fills every view by id and
 * shows the dialog. Callers such as Pause_10 keep no reference to the instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17;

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
 * Rutina de ejercicios: Dialog info
 */
public class DialogInfoClase9Entreno10 {

    /**
     * The context hosts the dialog window, so it should be an Activity; Pause_10 passes itself.
     * The layout must contain every id looked up below, because a missing view makes findViewById
     * return null and the following setter call throws.
     */
    public DialogInfoClase9Entreno10(final Context context) {

        // Create custom dialog object
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Detect action custom dialog button
        ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
        // Closing only dismisses the dialog. A countdown that the caller paused before opening it
        // stays paused.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // These two labels name the muscle groups the routine targets. Both come from string
        // resources, so they follow the device language.
        TextView m1 = dialog.findViewById(R.id.musculo_1);
        m1.setText(R.string.musculo_4);
        TextView m2 = dialog.findViewById(R.id.musculo_2);
        m2.setText(R.string.musculo_5);

        // Rows pair by number: text0N, gif0N and secs0N describe the same exercise. The first four
        // rows use barra_* entries and the last four use man_* entries.
        TextView txt01 = dialog.findViewById(R.id.text01);
        txt01.setText(R.string.barra_m3_8);
        TextView txt02 = dialog.findViewById(R.id.text02);
        txt02.setText(R.string.barra_m3_26);
        TextView txt03 = dialog.findViewById(R.id.text03);
        txt03.setText(R.string.barra_m3_10);
        TextView txt04 = dialog.findViewById(R.id.text04);
        txt04.setText(R.string.barra_m3_15);

        TextView txt05 = dialog.findViewById(R.id.text05);
        txt05.setText(R.string.man_m3_4);
        TextView txt06 = dialog.findViewById(R.id.text06);
        txt06.setText(R.string.man_m3_7);
        TextView txt07 = dialog.findViewById(R.id.text07);
        txt07.setText(R.string.man_m3_10);
        TextView txt08 = dialog.findViewById(R.id.text08);
        txt08.setText(R.string.man_m3_25);

        // Each GIF is read whole into a byte array and loaded in its own try block. A missing or
        // unreadable asset leaves only that view without animation, and the remaining rows still
        // load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("barra_m3_8.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("barra_m3_26.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("barra_m3_10.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("barra_m3_15.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("man_m3_4.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("man_m3_7.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("man_m3_10.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils. toByteArray(context. getAssets(). open("man_m3_25.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {

        }

        // All eight rows show the constant text "35". It is not taken from any timer or from the
        // duration used on the pause screen.
        TextView sec01 = dialog.findViewById(R.id.secs01);
        sec01.setText("35");
        TextView sec02 = dialog.findViewById(R.id.secs02);
        sec02.setText("35");
        TextView sec03 = dialog.findViewById(R.id.secs03);
        sec03.setText("35");
        TextView sec04 = dialog.findViewById(R.id.secs04);
        sec04.setText("35");

        TextView sec05 = dialog.findViewById(R.id.secs05);
        sec05.setText("35");
        TextView sec06 = dialog.findViewById(R.id.secs06);
        sec06.setText("35");
        TextView sec07 = dialog.findViewById(R.id.secs07);
        sec07.setText("35");
        TextView sec08 = dialog.findViewById(R.id.secs08);
        sec08.setText("35");

        // show() comes last, so the dialog appears with every view already filled.
        dialog.show();
    }
}
