/*
 * Shows a dialog listing the current workout's two muscle groups and its eight exercises. Each
 * exercise gets a name, an animated GIF loaded from the app assets, and a fixed "35" in its
 * seconds label. The constructor builds the dialog, fills it and shows it in one pass. Pause_10
 * opens it from its info button after pausing its own countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3;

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

public class DialogInfoClase9Entreno3 {

    /**
     * Building the object is all a caller needs to do. Nothing is stored on the instance, so the
     * returned object cannot dismiss or update the dialog later; only the close button or
     * cancelling dismisses it.
     */
    public DialogInfoClase9Entreno3(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The two heading slots musculo_1 and musculo_2 are filled from the musculo_3 and
        // musculo_4 strings, so slot numbers and resource numbers differ on purpose.
        String m9 = context.getResources().getString(R.string.musculo_3);
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(m9 + "");

        String m0 = context.getResources().getString(R.string.musculo_4);
        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(m0 + "");

        // The eight exercise slots alternate between man_ and barra_ strings. Slot N's text and
        // slot N's GIF further down use the same resource name, so reordering one block without
        // the other mismatches captions and animations.
        String ejer01 = context.getResources().getString(R.string.man_m3_1);
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(ejer01 + "");

        String ejer02 = context.getResources().getString(R.string.barra_m3_15);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(ejer02 + "");

        String ejer03 = context.getResources().getString(R.string.man_m3_5);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(ejer03 + "");

        String ejer04 = context.getResources().getString(R.string.barra_m3_9);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(ejer04 + "");

        String ejer05 = context.getResources().getString(R.string.man_m3_21);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(ejer05 + "");

        String ejer06 = context.getResources().getString(R.string.barra_m3_17);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(ejer06 + "");

        String ejer07 = context.getResources().getString(R.string.man_m3_11);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(ejer07 + "");

        String ejer08 = context.getResources().getString(R.string.barra_m3_8);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(ejer08 + "");

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF has its own try block. A missing or unreadable asset leaves only that view
        // without animation, and the remaining GIFs still load.
        try {
            gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif")));
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif")));
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif")));
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_9.gif")));
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif")));
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif")));
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_11.gif")));
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif")));
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every seconds label gets the literal "35". It is display text only and is separate from
        // the 60-second countdown that Pause_10 runs.
        String secs01 = "35";
        TextView tvSecs01 = dialog.findViewById(R.id.secs01);
        tvSecs01.setText(secs01);

        String secs02 = "35";
        TextView tvSecs02 = dialog.findViewById(R.id.secs02);
        tvSecs02.setText(secs02);

        String secs03 = "35";
        TextView tvSecs03 = dialog.findViewById(R.id.secs03);
        tvSecs03.setText(secs03);

        String secs04 = "35";
        TextView tvSecs04 = dialog.findViewById(R.id.secs04);
        tvSecs04.setText(secs04);

        String secs05 = "35";
        TextView tvSecs05 = dialog.findViewById(R.id.secs05);
        tvSecs05.setText(secs05);

        String secs06 = "35";
        TextView tvSecs06 = dialog.findViewById(R.id.secs06);
        tvSecs06.setText(secs06);

        String secs07 = "35";
        TextView tvSecs07 = dialog.findViewById(R.id.secs07);
        tvSecs07.setText(secs07);

        String secs08 = "35";
        TextView tvSecs08 = dialog.findViewById(R.id.secs08);
        tvSecs08.setText(secs08);

        // The dialog is shown only after every view is filled, so it never appears half-populated.
        dialog.show();
    }

}
