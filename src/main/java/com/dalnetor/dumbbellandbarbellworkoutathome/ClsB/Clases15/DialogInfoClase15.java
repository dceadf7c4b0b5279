/*
 * Builds and immediately shows a dialog listing the eight exercises of this routine. Each row
 * pairs a string-resource name, an animated GIF read from the app's assets and a fixed seconds
 * label. All the work happens in the constructor, which configures, fills and shows the dialog in
 * one pass, so callers only create an instance and need not keep it. The pause screen opens it
 * from its info button after pausing its own countdown. The dialog never touches that countdown,
 * so closing it leaves the routine paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15;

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

public class DialogInfoClase15 {
    public DialogInfoClase15(Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of the layout being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only what the
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);

        // The close icon only dismisses the dialog; because it is cancelable, the back key
        // dismisses it as well.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // ----- texto -----
        TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        // The layout's numbered views 01 to 08 form rows, with text0N, gif0N and secs0N of the
        // same number belonging together. The order matters elsewhere: Pause_10 names the third
        // row's string (barra_m3_11) as the previous exercise and the fourth row's string
        // (man_m3_5) as the upcoming one.
        text01.setText(R.string.man_m3_1);

        TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_6);

        TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_11);

        TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_5);

        TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_4);

        TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);

        TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_21);

        TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m3_15);

        // ----- gif -----
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF asset is read completely into a byte array and handed to its view before the
        // animation starts. If the asset cannot be opened or read, the IOException is caught, that
        // one row shows no animation, and the remaining rows still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(mContext.getAssets().open("barra_m3_27.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(mContext.getAssets().open("man_m3_6.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(mContext.getAssets().open("barra_m3_11.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(mContext.getAssets().open("man_m3_5.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(mContext.getAssets().open("barra_m3_4.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(mContext.getAssets().open("barra_m3_17.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(mContext.getAssets().open("man_m3_21.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(mContext.getAssets().open("man_m3_15.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row gets the same literal "35" as plain text, not a string resource, so the label
        // is not localized and does not drive any timer.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("35");




        // The dialog is shown only after every row has been filled. No field keeps a reference to
        // it, so it stays on screen until it is dismissed.
        dialog.show();
    }
}
