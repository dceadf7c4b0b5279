/*
 * Builds and immediately shows a dialog that lists two muscle names, eight exercise names, an
 * animated GIF for each exercise and a fixed seconds label for each; all work happens in the
 * constructor, so creating the object is enough to display it. Each GIF is read whole from the app
 * assets into a byte array and handed to its view, and a missing or unreadable asset is silently
 * skipped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoClase9Entreno1 {

    /**
     * Callers use this purely for its side effect: the constructor shows the dialog and the
     * instance itself is not kept anywhere.
     */
    public DialogInfoClase9Entreno1(Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss it
        // later.
        final Dialog dialog = new Dialog(context);

        // Deshabilitar title en el cuadro de dialogo

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hacer el cuadro de dialogo Cancelable al presionar atras

        dialog.setCancelable(true);

        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame around them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must come after requestWindowFeature, since window features have to be requested before
        // content is set; every findViewById below depends on this layout containing the looked-up
        // ids.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Cerrar el cuadro de dialogo

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The two muscle labels head the list; the eight exercise names that follow pair by index
        // with gif01 to gif08 and secs01 to secs08.
        TextView textMuscle01 = dialog.findViewById(R.id.musculo_1);
        textMuscle01.setText(R.string.musculo_1);

        TextView textMuscle02 = dialog.findViewById(R.id.musculo_2);
        textMuscle02.setText(R.string.musculo_8);

        TextView textName01 = dialog.findViewById(R.id.text01);
        textName01.setText(R.string.barra_m1_3);

        TextView textName02 = dialog.findViewById(R.id.text02);
        textName02.setText(R.string.barra_m1_14);

        TextView textName03 = dialog.findViewById(R.id.text03);
        textName03.setText(R.string.man_m1_5);

        TextView textName04 = dialog.findViewById(R.id.text04);
        textName04.setText(R.string.man_m1_8);

        TextView textName05 = dialog.findViewById(R.id.text05);
        textName05.setText(R.string.barra_m8_7);

        TextView textName06 = dialog.findViewById(R.id.text06);
        textName06.setText(R.string.barra_m8_3);

        TextView textName07 = dialog.findViewById(R.id.text07);
        textName07.setText(R.string.man_m8_10);

        TextView textName08 = dialog.findViewById(R.id.text08);
        textName08.setText(R.string.man_m8_8);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);

        // IOUtils.toByteArray reads the stream to its end into memory before the view receives it;
        // if the asset cannot be opened, the IOException is swallowed and this slot stays without
        // an animation while the rest of the dialog still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_3.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_14.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_8.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_7.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_3.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_8.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();

        } catch (IOException e) {
        }

        // Every one of the eight exercises gets the same literal "35" as its seconds value, rather
        // than a value taken from resources.
        TextView secs01 = dialog.findViewById(R.id.secs01);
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

        // Mostrar el cuadro de dialogo en pantalla

        dialog.show();

    }

}
