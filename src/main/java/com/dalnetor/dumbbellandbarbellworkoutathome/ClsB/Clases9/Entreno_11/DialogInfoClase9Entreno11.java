/*
 * Builds and at once shows a title-less, cancelable dialog that previews eight exercises split
 * under two muscle headers. The constructor does all the work: it inflates the layout, fills eight
 * GIF slots from asset files, puts the same seconds value in eight time slots, sets eight exercise
 * texts and two muscle titles, then shows the dialog and wires the close icon to dismiss it.
 * Creating an instance is enough to display it; the object keeps no state and has no other methods
 * to call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11;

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

public class DialogInfoClase9Entreno11 {

    public DialogInfoClase9Entreno11(Context pActivity) {

        // pActivity has to be a context that can host a window, because the dialog is created and
        // shown from it and its assets supply every GIF below.
        final Dialog mBuilder1 = new Dialog(pActivity);
        mBuilder1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBuilder1.setCancelable(true);
        // A transparent window background lets only the shapes drawn by the layout show, without
        // the default dialog frame behind them.
        mBuilder1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before the findViewById calls below, since they search this
        // dialog's own view tree.
        mBuilder1.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        //SET THE VIEWS
        final ImageView closeButton = (ImageView) mBuilder1.findViewById(R.id.buttonCerrar);
        // Slot n of the text views pairs with gifNN and secsNN further down, so all eight lists
        // have to keep the same order.
        TextView musculo1 = (TextView) mBuilder1.findViewById(R.id.musculo_1);
        TextView musculo2 = (TextView) mBuilder1.findViewById(R.id.musculo_2);
        TextView info_text1 = (TextView) mBuilder1.findViewById(R.id.text01);
        TextView info_text2 = (TextView) mBuilder1.findViewById(R.id.text02);
        TextView info_text3 = (TextView) mBuilder1.findViewById(R.id.text03);
        TextView info_text4 = (TextView) mBuilder1.findViewById(R.id.text04);
        TextView info_text5 = (TextView) mBuilder1.findViewById(R.id.text05);
        TextView info_text6 = (TextView) mBuilder1.findViewById(R.id.text06);
        TextView info_text7 = (TextView) mBuilder1.findViewById(R.id.text07);
        TextView info_text8 = (TextView) mBuilder1.findViewById(R.id.text08);

        //SET THE GIFS
        GifImageView info_image1 = (GifImageView) mBuilder1.findViewById(R.id.gif01);
        // Each block reads a whole asset into memory with IOUtils and hands the bytes to the GIF
        // view; an IOException is swallowed, so a missing asset leaves just that slot without
        // animation while the rest still load.
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("man_m8_1.gif"));
            info_image1.setBytes(arr);
            info_image1.startAnimation();
        } catch (IOException e) {
        }

        // Same load pattern as above; the asset name matches the string resource set on
        // info_text2, which keeps picture and text in step.
        GifImageView info_image2 = (GifImageView) mBuilder1.findViewById(R.id.gif02);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("man_m8_15.gif"));
            info_image2.setBytes(arr);
            info_image2.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image3 = (GifImageView) mBuilder1.findViewById(R.id.gif03);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("barra_m8_9.gif"));
            info_image3.setBytes(arr);
            info_image3.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image4 = (GifImageView) mBuilder1.findViewById(R.id.gif04);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("barra_m8_7.gif"));
            info_image4.setBytes(arr);
            info_image4.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image5 = (GifImageView) mBuilder1.findViewById(R.id.gif05);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("man_m9_6.gif"));
            info_image5.setBytes(arr);
            info_image5.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image6 = (GifImageView) mBuilder1.findViewById(R.id.gif06);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("man_m9_7.gif"));
            info_image6.setBytes(arr);
            info_image6.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image7 = (GifImageView) mBuilder1.findViewById(R.id.gif07);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("barra_m9_10.gif"));
            info_image7.setBytes(arr);
            info_image7.startAnimation();
        } catch (IOException e) {
        }

        GifImageView info_image8 = (GifImageView) mBuilder1.findViewById(R.id.gif08);
        try {
            byte[] arr = IOUtils.toByteArray(pActivity.getAssets().open("barra_m9_12.gif"));
            info_image8.setBytes(arr);
            info_image8.startAnimation();
        } catch (IOException e) {
        }


        //SET THE SECS

        TextView info_secs1 = (TextView) mBuilder1.findViewById(R.id.secs01);
        // All eight time slots get the literal text "35", the same value for every exercise.
        info_secs1.setText("35");

        TextView info_secs2 = (TextView) mBuilder1.findViewById(R.id.secs02);
        info_secs2.setText("35");

        TextView info_secs3 = (TextView) mBuilder1.findViewById(R.id.secs03);
        info_secs3.setText("35");

        TextView info_secs4 = (TextView) mBuilder1.findViewById(R.id.secs04);
        info_secs4.setText("35");

        TextView info_secs5 = (TextView) mBuilder1.findViewById(R.id.secs05);
        info_secs5.setText("35");

        TextView info_secs6 = (TextView) mBuilder1.findViewById(R.id.secs06);
        info_secs6.setText("35");

        TextView info_secs7 = (TextView) mBuilder1.findViewById(R.id.secs07);
        info_secs7.setText("35");

        TextView info_secs8 = (TextView) mBuilder1.findViewById(R.id.secs08);
        info_secs8.setText("35");

        //SET THE STRINGS

        info_text1.setText(R.string.man_m8_1);
        // The exercise texts come from string resource ids, so they follow the device language,
        // unlike the fixed seconds values above.
        info_text2.setText(R.string.man_m8_15);
        info_text3.setText(R.string.barra_m8_9);
        info_text4.setText(R.string.barra_m8_7);
        info_text5.setText(R.string.man_m9_6);
        info_text6.setText(R.string.man_m9_7);
        info_text7.setText(R.string.barra_m9_10);
        info_text8.setText(R.string.barra_m9_12);
        // The two headers sit above the two groups of exercises shown in this dialog.
        musculo1.setText(R.string.musculo_8);
        musculo2.setText(R.string.musculo_9);

        //SHOW THE DIALOG

        mBuilder1.show();

        //Button Close (X)
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing only closes this dialog; nothing is reported back to the screen that
                // created it.
                mBuilder1.dismiss();
            }
        });

    }
}
