/*
 * Builds and shows, as soon as it is constructed, a dialog listing eight exercises over two muscle
 * groups. The constructor inflates the layout and fills the two muscle labels and eight exercise
 * labels from string resources. It then loads eight GIFs from the assets folder into animated
 * views, sets every exercise's seconds label to 35 and shows the dialog. No fields are kept: the
 * dialog is referenced only by the local variable and by the close button's listener.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2;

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
 * Constructing an instance is the whole use, because the constructor displays the dialog; callers
 * such as Pause_10 discard the reference.
 */
public class DialogInfoClase9Entreno2 {

    public DialogInfoClase9Entreno2(Context context) {

        // Declared final so the anonymous close listener can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Clears the default dialog frame so only the layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);



        // Views are looked up on the dialog, not the activity, because they belong to the dialog's
        // layout; an id missing from that layout gives null and the next line throws.
        ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        ButtonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Each textNN label pairs with the gifNN view of the same number, and the asset file name
        // repeats the string resource name (text01 uses man_m2_1 and gif01 uses man_m2_1.gif).
        TextView musculos_1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculos_1.setText(R.string.musculo_2);

        TextView musculos_2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculos_2.setText(R.string.musculo_9);

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_3);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_5);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_17);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_8);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_1);

        //EJERCICIO 1//
        GifImageView gifImageView01;
        gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each exercise has its own try block, so an asset that fails to open leaves only that
        // view without animation while the remaining seven still load.
        try {
            InputStream inputStream = context.getAssets().open("man_m2_1.gif");
            // GifImageView takes the whole file as a byte array, so the stream is read to its end
            // first.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 2//
        GifImageView gifImageView02;
        gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 3//
        GifImageView gifImageView03;
        gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 4//
        GifImageView gifImageView04;
        gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 5//
        GifImageView gifImageView05;
        gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 6//
        GifImageView gifImageView06;
        gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 7//
        GifImageView gifImageView07;
        gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO 8//
        GifImageView gifImageView08;
        gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }



        // The seconds are literal text rather than resources, and the same value is used for all
        // eight exercises.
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

        // Shown last, after every label and GIF has been set, so the dialog appears already
        // filled.
        dialog.show();


    }
}
