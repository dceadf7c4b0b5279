/*
 * Builds and shows a title-less, cancelable dialog with a transparent window background that lists
 * eight exercises. Each row gets a name from a string resource, an animated GIF read from an asset
 * of the same base name, and a seconds label. Everything happens in the constructor: creating an
 * instance shows the dialog at once, and only the close button's listener keeps a reference to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2;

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

public class DialogInfoClase14 {

    /**
     * The context both hosts the Dialog and supplies the assets, so it has to be one that can show
     * a dialog, such as an activity.
     */
    public DialogInfoClase14(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView; Android throws if a window
        // feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);

        //Boton Cerrar Dialogo
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Back also dismisses the dialog, because it was made cancelable above.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows pair text0N with gif0N. Each row's string resource and GIF asset share a base name
        // (man_m1_1 and man_m1_1.gif), so changing an exercise means changing both.
        TextView txt01 = (TextView) dialog.findViewById(R.id.text01);
        txt01.setText(R.string.man_m1_1);

        TextView txt02 = (TextView) dialog.findViewById(R.id.text02);
        txt02.setText(R.string.man_m2_1);

        TextView txt03 = (TextView) dialog.findViewById(R.id.text03);
        txt03.setText(R.string.man_m6_3);

        TextView txt04 = (TextView) dialog.findViewById(R.id.text04);
        txt04.setText(R.string.man_m7_1);

        TextView txt05 = (TextView) dialog.findViewById(R.id.text05);
        txt05.setText(R.string.barra_m8_1);

        TextView txt06 = (TextView) dialog.findViewById(R.id.text06);
        txt06.setText(R.string.barra_m9_1);

        TextView txt07 = (TextView) dialog.findViewById(R.id.text07);
        txt07.setText(R.string.barra_m1_2);

        TextView txt08 = (TextView) dialog.findViewById(R.id.text08);
        txt08.setText(R.string.barra_m7_12);

        GifImageView myGifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole GIF is read into memory before setBytes, and the animation starts only after
        // the bytes are set. If the asset is missing, the IOException is dropped, that view stays
        // empty and the rest of the dialog is still built.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));        //Nombre del gif
            myGifView01.setBytes(bytes);
            myGifView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));         //Nombre del gif
            myGifView02.setBytes(bytes);
            myGifView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));        //Nombre del gif
            myGifView03.setBytes(bytes);
            myGifView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));        //Nombre del gif
            myGifView04.setBytes(bytes);
            myGifView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_1.gif"));        //Nombre del gif
            myGifView05.setBytes(bytes);
            myGifView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));        //Nombre del gif
            myGifView06.setBytes(bytes);
            myGifView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_2.gif"));        //Nombre del gif
            myGifView07.setBytes(bytes);
            myGifView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView myGifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_12.gif"));        //Nombre del gif
            myGifView08.setBytes(bytes);
            myGifView08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight seconds labels get the same literal text rather than a value taken from the
        // exercise.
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

        // The dialog is shown last, so every view is filled in before it appears.
        dialog.show();
    }
}
