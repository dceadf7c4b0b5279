/*
 * Builds and shows a modal dialog that lists eight exercises in two groups of four, each with a
 * name, a looping GIF read from the app's assets and a seconds value. All of the work happens in
 * the constructor: creating an instance is what displays the dialog, and no reference to it is
 * kept afterwards. The dialog closes through its close icon or, because it is cancelable, through
 * the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7;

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

public class DialogInfoClase9Entreno14 {

    /**
     * Wires every view of the dialog layout in turn and calls show() as the last step, so each
     * text and animation is filled in before the dialog becomes visible.
     */
    public DialogInfoClase9Entreno14(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView; requesting it afterwards
        // makes the window throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Views are looked up on the dialog, not on an activity, because they belong to the
        // dialog's own content view.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The first heading gets the musculo_2 string and the second gets musculo_1, matching the
        // entries below: texts 01 to 04 are m2 exercises and texts 05 to 08 are m1 exercises.
        TextView musculo1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_2);
        TextView musculo2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_1);

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m2_2);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m2_10);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_17);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m1_3);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m1_7);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m1_4);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m1_11);

        // Each GIF block reads the whole asset into a byte array, hands it to the view and starts
        // the animation. A missing or unreadable asset raises IOException, which is swallowed, so
        // that one view stays empty while the rest still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("man_m2_2.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("barra_m2_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("man_m1_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("man_m1_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils
                    .toByteArray(context.getAssets().open("barra_m1_11.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every exercise shows the same literal value of 35 seconds.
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

        dialog.show();
    }
}
