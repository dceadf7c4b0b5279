/*
 * Builds and shows a dialog in one constructor call. The dialog has no title and can be cancelled,
 * and it lists a workout's exercises: two muscle labels, eight exercise names, eight animated GIFs
 * read from the app's assets, and eight duration labels that all read "35". Each numbered slot
 * ties together one TextView text0N, one GifImageView gif0N and one secs0N label. An exercise's
 * string resource and its GIF asset share the same base name, so swapping an exercise means
 * changing all three in that slot. Nothing is kept once construction ends; the dialog lives on its
 * own until it is dismissed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5;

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

public class DialogInfoClase9Entreno1 {

    /**
     * All the work happens here, and callers create an instance only for this side effect. They
     * may drop the reference, because the Dialog and its listeners hold everything they need.
     */
    public DialogInfoClase9Entreno1(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon only dismisses the dialog. Because setCancelable(true) was set, back or a
        // tap outside also closes it, with no other cleanup.
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView text001 = (TextView) dialog.findViewById(R.id.musculo_1);
        text001.setText(R.string.musculo_1);

        // The second muscle label uses musculo_8, which matches the m8 exercises in slots five to
        // eight, while slots one to four hold m1 exercises.
        TextView text002 = (TextView) dialog.findViewById(R.id.musculo_2);
        text002.setText(R.string.musculo_8);

        // Slot one pairs the barra_m1_3 name here with gif01, which loads barra_m1_3.gif, and with
        // secs01 further down.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.barra_m1_3);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_14);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_5);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m1_8);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_7);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m8_3);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m8_10);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m8_8);

        // A missing asset just leaves its GIF empty
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // IOUtils reads the whole asset into memory on the calling thread before the bytes go to
        // the view, so all eight GIFs load synchronously before show() is reached.
        byte[] barra_m1_3;
        try {
            barra_m1_3 = IOUtils.toByteArray(context.getAssets().open("barra_m1_3.gif"));
            gif01.setBytes(barra_m1_3);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] barra_m1_14;
        try {
            barra_m1_14 = IOUtils.toByteArray(context.getAssets().open("barra_m1_14.gif"));
            gif02.setBytes(barra_m1_14);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] man_m1_5;
        try {
            man_m1_5 = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gif03.setBytes(man_m1_5);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] man_m1_8;
        try {
            man_m1_8 = IOUtils.toByteArray(context.getAssets().open("man_m1_8.gif"));
            gif04.setBytes(man_m1_8);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] barra_m8_7;
        try {
            barra_m8_7 = IOUtils.toByteArray(context.getAssets().open("barra_m8_7.gif"));
            gif05.setBytes(barra_m8_7);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] barra_m8_3;
        try {
            barra_m8_3 = IOUtils.toByteArray(context.getAssets().open("barra_m8_3.gif"));
            gif06.setBytes(barra_m8_3);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] man_m8_10;
        try {
            man_m8_10 = IOUtils.toByteArray(context.getAssets().open("man_m8_10.gif"));
            gif07.setBytes(man_m8_10);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] man_m8_8;
        try {
            man_m8_8 = IOUtils.toByteArray(context.getAssets().open("man_m8_8.gif"));
            gif08.setBytes(man_m8_8);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every slot gets the same literal text "35" rather than a resource, so changing one
        // exercise's time means editing its own secs label here.
        TextView textSeg1 = (TextView) dialog.findViewById(R.id.secs01);
        textSeg1.setText("35");

        TextView textSeg2 = (TextView) dialog.findViewById(R.id.secs02);
        textSeg2.setText("35");

        TextView textSeg3 = (TextView) dialog.findViewById(R.id.secs03);
        textSeg3.setText("35");

        TextView textSeg4 = (TextView) dialog.findViewById(R.id.secs04);
        textSeg4.setText("35");

        TextView textSeg5 = (TextView) dialog.findViewById(R.id.secs05);
        textSeg5.setText("35");

        TextView textSeg6 = (TextView) dialog.findViewById(R.id.secs06);
        textSeg6.setText("35");

        TextView textSeg7 = (TextView) dialog.findViewById(R.id.secs07);
        textSeg7.setText("35");

        TextView textSeg8 = (TextView) dialog.findViewById(R.id.secs08);
        textSeg8.setText("35");

        // show() comes last, so every text and GIF is already set when the dialog appears;
        // findViewById works above because setContentView ran first.
        dialog.show();
    }
}
