/*
 * Builds and shows a giant-set info dialog from its constructor alone. The dialog has no title,
 * can be cancelled, and lists nine exercises; each row gets a name string, an animated GIF read
 * from the app assets and a seconds label. Callers only construct it and need no reference,
 * because the close listener captures the dialog itself. Each row's string resource and GIF asset
 * share the same base name, so index 01 to 09 keeps the text and animation of a row paired.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3;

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
 * Has nothing but the constructor; all state lives in the local Dialog and its views.
 */
public class DialogInfoGiantSet {

    /**
     * The Context must be able to host a window; Pause_10 passes itself. The constructor returns
     * right after show(), and the dialog stays up until the close icon or the back key (cancelable
     * is true) dismisses it.
     */
    public DialogInfoGiantSet(final Context activity) {

        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only what the inflated layout draws itself,
        // without the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // Views are looked up on the dialog rather than the activity, because they exist only in
        // the dialog's inflated layout.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Text rows 01 to 09 must use the same exercise order as the GIF rows and seconds rows
        // below, because the layout shows matching indices together.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_7);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m7_22);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_12);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m7_5);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m7_16);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m7_16);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m7_21);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.man_m7_5);



        // Each GIF is read fully into memory before being handed to the view. Each row has its own
        // try block, so a missing or unreadable asset leaves only that row blank and the other
        // rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        byte[] bytes01;
        try {
            bytes01 = IOUtils.toByteArray(activity.getAssets().open("man_m7_1.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        byte[] bytes02;
        try {
            bytes02 = IOUtils.toByteArray(activity.getAssets().open("man_m7_7.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        byte[] bytes03;
        try {
            bytes03 = IOUtils.toByteArray(activity.getAssets().open("man_m7_22.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        byte[] bytes04;
        try {
            bytes04 = IOUtils.toByteArray(activity.getAssets().open("barra_m7_12.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        byte[] bytes05;
        try {
            bytes05 = IOUtils.toByteArray(activity.getAssets().open("barra_m7_5.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        byte[] bytes06;
        try {
            bytes06 = IOUtils.toByteArray(activity.getAssets().open("barra_m7_16.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        byte[] bytes07;
        try {
            bytes07 = IOUtils.toByteArray(activity.getAssets().open("man_m7_16.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        byte[] bytes08;
        try {
            bytes08 = IOUtils.toByteArray(activity.getAssets().open("man_m7_21.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        byte[] bytes09;
        try {
            bytes09 = IOUtils.toByteArray(activity.getAssets().open("man_m7_5.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }



        // Every row's duration label is the fixed text "35", not a value computed from any timer
        // or setting.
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
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();


    }
}
