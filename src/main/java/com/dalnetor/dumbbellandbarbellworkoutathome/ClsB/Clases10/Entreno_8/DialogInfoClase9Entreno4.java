/*
 * Builds and immediately shows a dialog that lists eight exercises, split under two muscle
 * headings, as the info screen for this routine. All work happens in the constructor, and the
 * instance keeps no state. Each of the eight slots gets three things. It gets a name from a string
 * resource and an animated GIF read from the app assets. It also gets a fixed "35" in its seconds
 * field. Only the close icon is wired. It dismisses the dialog, and the dialog is also cancelable
 * with back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8;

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
 * Creating an instance is enough to show the dialog. Callers such as Pause_10 can drop the
 * reference at once, because nothing on the object is used afterwards.
 */
public class DialogInfoClase9Entreno4 {

    public DialogInfoClase9Entreno4(Context context) {
        // The dialog is final so the close listener below can capture it. The listener dismisses
        // this same dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background replaces the default dialog frame, so only the drawn
        // layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);
        ImageView buttonDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The first heading gets musculo_7 and the second gets musculo_6. This matches the order
        // below, where slots 1 to 4 use m7 resources and slots 5 to 8 use m6 resources.
        TextView musculo6 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo6.setText(R.string.musculo_7);
        TextView musculo7 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo7.setText(R.string.musculo_6);

        TextView ejercicio01 = (TextView) dialog.findViewById(R.id.text01);
        ejercicio01.setText(R.string.man_m7_1);
        TextView ejercicio02 = (TextView) dialog.findViewById(R.id.text02);
        ejercicio02.setText(R.string.man_m7_15);
        TextView ejercicio03 = (TextView) dialog.findViewById(R.id.text03);
        ejercicio03.setText(R.string.barra_m7_7);
        TextView ejercicio04 = (TextView) dialog.findViewById(R.id.text04);
        ejercicio04.setText(R.string.barra_m7_14);
        TextView ejercicio05 = (TextView) dialog.findViewById(R.id.text05);
        ejercicio05.setText(R.string.man_m6_3);
        TextView ejercicio06 = (TextView) dialog.findViewById(R.id.text06);
        ejercicio06.setText(R.string.man_m6_7);
        TextView ejercicio07 = (TextView) dialog.findViewById(R.id.text07);
        ejercicio07.setText(R.string.barra_m6_10);
        TextView ejercicio08 = (TextView) dialog.findViewById(R.id.text08);
        ejercicio08.setText(R.string.barra_m6_5);

        // Slot N pairs text0N, gif0N and secs0N, and its asset file name equals the string
        // resource name used in the same slot. The whole GIF is read into a byte array before it
        // is handed to the view. If a read fails, the IOException is caught and that view gets no
        // bytes. The remaining slots still load.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytez2 = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
            gifImageViewz2.setBytes(bytez2);
            gifImageViewz2.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytez3 = IOUtils.toByteArray(context.getAssets().open("barra_m7_7.gif"));
            gifImageViewz3.setBytes(bytez3);
            gifImageViewz3.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytez4 = IOUtils.toByteArray(context.getAssets().open("barra_m7_14.gif"));
            gifImageViewz4.setBytes(bytez4);
            gifImageViewz4.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytez5 = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gifImageViewz5.setBytes(bytez5);
            gifImageViewz5.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytez6 = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gifImageViewz6.setBytes(bytez6);
            gifImageViewz6.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytez7 = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageViewz7.setBytes(bytez7);
            gifImageViewz7.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageViewz8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytez8 = IOUtils.toByteArray(context.getAssets().open("barra_m6_5.gif"));
            gifImageViewz8.setBytes(bytez8);
            gifImageViewz8.startAnimation();
        } catch (IOException ex) {

        }

        // All eight slots show the same literal 35. It is set as plain text, not from a resource.
        TextView time1 = (TextView) dialog.findViewById(R.id.secs01);
        time1.setText("35");
        TextView time2 = (TextView) dialog.findViewById(R.id.secs02);
        time2.setText("35");
        TextView time3 = (TextView) dialog.findViewById(R.id.secs03);
        time3.setText("35");
        TextView time4 = (TextView) dialog.findViewById(R.id.secs04);
        time4.setText("35");
        TextView time5 = (TextView) dialog.findViewById(R.id.secs05);
        time5.setText("35");
        TextView time6 = (TextView) dialog.findViewById(R.id.secs06);
        time6.setText("35");
        TextView time7 = (TextView) dialog.findViewById(R.id.secs07);
        time7.setText("35");
        TextView time8 = (TextView) dialog.findViewById(R.id.secs08);
        time8.setText("35");


        // The dialog is shown only after every view has been filled, so it appears complete.
        dialog.show();
    }
}
