/*
 * Builds and shows a dialog that lists the fifteen exercises of one workout, with a title, an
 * animated GIF and a duration for each numbered row. All the work runs in the constructor. It
 * inflates the layout into a dialog with no title and a transparent background, then fills the
 * rows by view id: titles first, then the GIFs read from app assets, then the seconds. The dialog
 * is shown last. The caller keeps no reference to the object; only the close button's listener
 * holds the dialog, and that listener dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5;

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
 * Has no fields or methods besides the constructor, so `new
 * DialogInfoClases5Nivel3Entreno5(context)` is called only to open the dialog, as P10 does from
 * its info button.
 */
public class DialogInfoClases5Nivel3Entreno5 {

    /**
     * The context must be able to host a Dialog window; P10 passes itself. Every lookup below uses
     * dialog.findViewById, which finds views only after setContentView has inflated the layout, so
     * that call has to stay ahead of them.
     */
    public DialogInfoClases5Nivel3Entreno5(Context context) {

        final Dialog dialog = new Dialog(context);

        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Each id used in this constructor has to exist in cuadro_dialogo_clases_no_equip. If one
        // is missing, findViewById returns null and the following setter throws before the dialog
        // is shown.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        //Botón cerrar
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            // This is the only explicit close. Because of setCancelable(true), the back key or a
            // tap outside also dismisses the dialog.
            public void onClick(View v) {dialog.dismiss();}
        });

        //Títulos
        TextView text01 = dialog.findViewById(R.id.text01);
        // The row order sets the order shown to the user. Row 10 uses z64, the exercise P10 runs,
        // and row 9 uses z32, the name P10 speaks when its left button is pressed. Reordering the
        // rows here breaks that correspondence.
        text01.setText(R.string.z11);

        TextView text02= dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03= dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04= dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05= dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06= dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07= dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08= dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09= dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);

        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);

        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);

        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);

        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);

        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        //Gifs
        GifImageView gifView01 = dialog.findViewById(R.id.gif01);
        // Each GIF block follows the same pattern. It opens the asset whose name matches the row's
        // title resource, reads the whole file into memory with IOUtils.toByteArray, and gives the
        // bytes to the GifImageView before starting its animation. If opening or reading throws
        // IOException, the catch leaves that row without an image, and the later rows still load.
        InputStream inputStream01;
        try {
            inputStream01 = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException e) {
        }

        // Asset names follow the title resource of the same row (z15 here). Renaming a string
        // resource without renaming its GIF leaves that row's image empty.
        GifImageView gifView02 = dialog.findViewById(R.id.gif02);
        InputStream inputStream02;
        try {
            inputStream02 = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream02);
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView03 = dialog.findViewById(R.id.gif03);
        InputStream inputStream03;
        try {
            inputStream03 = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream03);
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView04 = dialog.findViewById(R.id.gif04);
        InputStream inputStream04;
        try {
            inputStream04 = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream04);
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView05 = dialog.findViewById(R.id.gif05);
        InputStream inputStream05;
        try {
            inputStream05 = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream05);
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView06 = dialog.findViewById(R.id.gif06);
        InputStream inputStream06;
        try {
            inputStream06 = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream06);
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView07 = dialog.findViewById(R.id.gif07);
        InputStream inputStream07;
        try {
            // Names may have more than two digits, as with z102 here. They must match the asset
            // file exactly, with the .gif extension.
            inputStream07 = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream07);
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView08 = dialog.findViewById(R.id.gif08);
        InputStream inputStream08;
        try {
            inputStream08 = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream08);
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView09 = dialog.findViewById(R.id.gif09);
        InputStream inputStream09;
        try {
            inputStream09 = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream09);
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView10 = dialog.findViewById(R.id.gif10);
        InputStream inputStream10;
        try {
            inputStream10 = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream10);
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView11 = dialog.findViewById(R.id.gif11);
        InputStream inputStream11;
        try {
            inputStream11 = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream11);
            gifView11.setBytes(bytes);
            gifView11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView12 = dialog.findViewById(R.id.gif12);
        InputStream inputStream12;
        try {
            inputStream12 = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream12);
            gifView12.setBytes(bytes);
            gifView12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView13 = dialog.findViewById(R.id.gif13);
        InputStream inputStream13;
        try {
            inputStream13 = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream13);
            gifView13.setBytes(bytes);
            gifView13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView14 = dialog.findViewById(R.id.gif14);
        InputStream inputStream14;
        try {
            inputStream14 = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream14);
            gifView14.setBytes(bytes);
            gifView14.startAnimation();
        } catch (IOException e) {
        }

        // Row 15 is the last block; adding a row needs matching gif, text and secs ids in the
        // layout.
        GifImageView gifView15 = dialog.findViewById(R.id.gif15);
        InputStream inputStream15;
        try {
            inputStream15 = context.getAssets().open("z75.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream15);
            gifView15.setBytes(bytes);
            gifView15.startAnimation();
        } catch (IOException e) {
        }

        //Segundos
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Each row's seconds are the literal text "50". This matches the 50-second duration P10
        // parses for its countdown, but nothing here is computed from that value, so changing the
        // workout time means editing both places.
        secs01.setText("50");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("50");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("50");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("50");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("50");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("50");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("50");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("50");

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("50");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("50");

        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("50");

        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("50");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("50");

        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("50");

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("50");

        // show() comes after every view has been filled, so the dialog never appears
        // half-populated.
        dialog.show();

    }

}
