/*
 * Builds and shows a transparent, title-less, cancellable dialog that lists eight exercises. Each
 * row pairs a name from a string resource, an animated GIF loaded from the asset with the same
 * base name, and a fixed "35" seconds label. All of the work happens in the constructor: the
 * dialog is shown at its end and no reference is kept, so callers create it with new and Android
 * holds it until it is dismissed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6;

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

public class DialogInfoClase14 {
    /**
     * con must be able to host a dialog window, such as an activity; Pause_10 passes itself after
     * setting its isPaused flag.
     */
    public DialogInfoClase14(Context con) {

        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);

        // Apart from the back key, which works because setCancelable is true, this image is the
        // only control here that closes the dialog.
        ImageView buttonCircuito = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCircuito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each label's string resource has the same name as the GIF asset loaded below for that
        // slot; for example, slot three uses man_m6_3 for both.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m2_1);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m7_1);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_1);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_1);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m1_2);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m7_12);

        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF has its own try block, so a missing or unreadable asset leaves only that view
        // without animation and the other seven still load.
        try {
            // The whole asset is read into memory because the view takes the GIF as a byte array.
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("man_m1_1.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("man_m2_1.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("man_m6_3.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("man_m7_1.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("barra_m8_1.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("barra_m9_1.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("barra_m1_2.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(con.getAssets().open("barra_m7_12.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same fixed 35; these labels are plain text and are not fed by any
        // timer.
        TextView textView1 = dialog.findViewById(R.id.secs01);
        textView1.setText("35");
        TextView textView2 = dialog.findViewById(R.id.secs02);
        textView2.setText("35");
        TextView textView3 = dialog.findViewById(R.id.secs03);
        textView3.setText("35");
        TextView textView4 = dialog.findViewById(R.id.secs04);
        textView4.setText("35");
        TextView textView5 = dialog.findViewById(R.id.secs05);
        textView5.setText("35");
        TextView textView6 = dialog.findViewById(R.id.secs06);
        textView6.setText("35");
        TextView textView7 = dialog.findViewById(R.id.secs07);
        textView7.setText("35");
        TextView textView8 = dialog.findViewById(R.id.secs08);
        textView8.setText("35");

        // The dialog is shown only after every view is filled, so it appears complete.
        dialog.show();
    }
}
