/*
 * Builds and shows a modal card that lists two muscle groups and eight exercises. Each exercise
 * row has a text label, an animated GIF read from the app's assets and the fixed value 35 in its
 * secs view. The constructor does all the work, so callers create the class with new and keep no
 * reference. The dialog is held only by the close listener, which dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5;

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
 * Has no fields, and its only state is the Dialog local captured by the close listener.
 */
public class DialogInfoClase9Entreno5 {

    /**
     * context provides both the dialog window and the AssetManager the GIFs are read from.
     */
    public DialogInfoClase9Entreno5(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // Each textNN label is paired by position with gifNN, and both use the same name: text01
        // shows barra_m1_4 and gif01 plays barra_m1_4.gif.
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_1);

        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_8);

        TextView text_info01 = dialog.findViewById(R.id.text01);
        text_info01.setText(R.string.barra_m1_4);

        TextView text_info02 = dialog.findViewById(R.id.text02);
        text_info02.setText(R.string.barra_m1_7);

        TextView text_info03 = dialog.findViewById(R.id.text03);
        text_info03.setText(R.string.man_m1_16);

        TextView text_info04 = dialog.findViewById(R.id.text04);
        text_info04.setText(R.string.man_m1_20);

        TextView text_info05 = dialog.findViewById(R.id.text05);
        text_info05.setText(R.string.man_m8_1);

        TextView text_info06 = dialog.findViewById(R.id.text06);
        text_info06.setText(R.string.man_m8_14);

        TextView text_info07 = dialog.findViewById(R.id.text07);
        text_info07.setText(R.string.barra_m8_5);

        TextView text_info08 = dialog.findViewById(R.id.text08);
        text_info08.setText(R.string.barra_m8_2);

        // Each GIF is read into memory and passed to the view as bytes before its animation
        // starts. If the asset can't be opened or read, the IOException is dropped and that view
        // stays blank, but the rest of the dialog still builds.
        GifImageView gifview01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gifview01.setBytes(bytes01);
            gifview01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            gifview02.setBytes(bytes02);
            gifview02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            gifview03.setBytes(bytes03);
            gifview03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("man_m1_20.gif"));
            gifview04.setBytes(bytes04);
            gifview04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gifview05.setBytes(bytes05);
            gifview05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("man_m8_14.gif"));
            gifview06.setBytes(bytes06);
            gifview06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("barra_m8_5.gif"));
            gifview07.setBytes(bytes07);
            gifview07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifview08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("barra_m8_2.gif"));
            gifview08.setBytes(bytes08);
            gifview08.startAnimation();
        } catch (IOException ex) {
        }

        // All eight rows get the same literal text, 35, set directly rather than from string
        // resources.
        TextView secs_1 = dialog.findViewById(R.id.secs01);
        secs_1.setText("35");

        TextView secs_2 = dialog.findViewById(R.id.secs02);
        secs_2.setText("35");

        TextView secs_3 = dialog.findViewById(R.id.secs03);
        secs_3.setText("35");

        TextView secs_4 = dialog.findViewById(R.id.secs04);
        secs_4.setText("35");

        TextView secs_5 = dialog.findViewById(R.id.secs05);
        secs_5.setText("35");

        TextView secs_6 = dialog.findViewById(R.id.secs06);
        secs_6.setText("35");

        TextView secs_7 = dialog.findViewById(R.id.secs07);
        secs_7.setText("35");

        TextView secs_8 = dialog.findViewById(R.id.secs08);
        secs_8.setText("35");

        // Because show is called last, the dialog appears only after every label and GIF has been
        // set.
        dialog.show();
    }
}
