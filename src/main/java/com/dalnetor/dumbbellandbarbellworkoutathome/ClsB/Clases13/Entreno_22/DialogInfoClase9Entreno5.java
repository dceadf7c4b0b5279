/*
 * Builds and shows a modal dialog that lists a two-muscle routine: two muscle headings, eight
 * exercise names, an animated GIF for each exercise read from the app assets, and a seconds value
 * for each exercise. All the work happens in the constructor, so a caller only has to construct an
 * instance, and the dialog's own close button dismisses it. Slots are matched by their number, so
 * the textNN, gifNN and secsNN views with the same NN describe one exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22;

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
     * Builds the dialog and shows it at the end, so creating an instance is the whole call.
     * Pause_10 creates one and keeps no reference to it.
     */
    public DialogInfoClase9Entreno5(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView. The transparent window
        // background lets the layout's own shape show without the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable, the dialog can also be dismissed with the back key, not only with the
        // close button.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout must define every id looked up below. A missing id makes findViewById return
        // null, and the following setText call then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // muscle names
        TextView textViewClase = dialog.findViewById(R.id.musculo_1);
        // The headings use musculo_1 and musculo_8, which match the m1 and m8 parts of the
        // exercise string names below.
        textViewClase.setText(R.string.musculo_1);
        TextView textViewClase1 = dialog.findViewById(R.id.musculo_2);
        textViewClase1.setText(R.string.musculo_8);

        // exercise names
        TextView textViewClase2 = dialog.findViewById(R.id.text01);
        // Slots 01 to 08 are filled in order, and each string resource has a GIF asset with the
        // same name further down, so renaming one means renaming the other.
        textViewClase2.setText(R.string.barra_m1_4);
        TextView textViewClase3 = dialog.findViewById(R.id.text02);
        textViewClase3.setText(R.string.barra_m1_7);

        TextView textViewClase4 = dialog.findViewById(R.id.text03);
        textViewClase4.setText(R.string.man_m1_16);
        TextView textViewClase5 = dialog.findViewById(R.id.text04);
        textViewClase5.setText(R.string.man_m1_20);

        TextView textViewClase6 = dialog.findViewById(R.id.text05);
        textViewClase6.setText(R.string.man_m8_1);
        TextView textViewClase7 = dialog.findViewById(R.id.text06);
        textViewClase7.setText(R.string.man_m8_14);

        TextView textViewClase8 = dialog.findViewById(R.id.text07);
        textViewClase8.setText(R.string.barra_m8_5);
        TextView textViewClase9 = dialog.findViewById(R.id.text08);
        textViewClase9.setText(R.string.barra_m8_2);

        // Dismissing is the only action here, and it leaves the caller's paused state unchanged.
        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each GIF is read fully into memory from the assets and handed to the view as bytes. An
        // IOException leaves that slot blank, and the remaining slots still load.
        final GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_20.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_14.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_5.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_2.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        // set seconds
        TextView TextViewSecs01 = dialog.findViewById(R.id.secs01);
        // Every slot gets the literal text "35". This is display text only and drives no timer.
        TextViewSecs01.setText("35");
        TextView TextViewSecs02 = dialog.findViewById(R.id.secs02);
        TextViewSecs02.setText("35");
        TextView TextViewSecs03 = dialog.findViewById(R.id.secs03);
        TextViewSecs03.setText("35");
        TextView TextViewSecs04 = dialog.findViewById(R.id.secs04);
        TextViewSecs04.setText("35");
        TextView TextViewSecs05 = dialog.findViewById(R.id.secs05);
        TextViewSecs05.setText("35");
        TextView TextViewSecs06 = dialog.findViewById(R.id.secs06);
        TextViewSecs06.setText("35");
        TextView TextViewSecs07 = dialog.findViewById(R.id.secs07);
        TextViewSecs07.setText("35");
        TextView TextViewSecs08 = dialog.findViewById(R.id.secs08);
        TextViewSecs08.setText("35");

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();
    }
}
