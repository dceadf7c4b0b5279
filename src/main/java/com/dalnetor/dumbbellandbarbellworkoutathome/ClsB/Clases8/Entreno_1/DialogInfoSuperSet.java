/*
 * Shows a dialog that lists the eight exercises of the superset routine, with each exercise's
 * name, looping gif and a fixed "35" seconds label, plus a close button. Everything is set up and
 * shown inside the constructor, so creating an instance is enough to display it, and no reference
 * needs to be kept.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1;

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
 * Holds no fields and exposes no methods; its only job is the side effect of the constructor.
 */
public class DialogInfoSuperSet {

    /**
     * The context must be able to host a Dialog and must provide the assets that the gifs are read
     * from. The caller gets the dialog shown with no handle to it, so it can only be closed by the
     * close icon or, since it is cancelable, by tapping outside it or pressing back.
     */
    public DialogInfoSuperSet(Context activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before any findViewById call on the dialog, or every lookup
        // below returns null.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows pair by index: textNN, gifNN and secsNN describe the same exercise, and each name
        // string shares its base name with the gif asset loaded for that row.
        TextView textNombre1 = (TextView) dialog.findViewById(R.id.text01);
        textNombre1.setText(R.string.barra_m1_1);
        TextView textNombre2 = (TextView) dialog.findViewById(R.id.text02);
        textNombre2.setText(R.string.barra_m1_6);
        TextView textNombre3 = (TextView) dialog.findViewById(R.id.text03);
        textNombre3.setText(R.string.barra_m1_10);
        TextView textNombre4 = (TextView) dialog.findViewById(R.id.text04);
        textNombre4.setText(R.string.barra_m1_4);
        TextView textNombre5 = (TextView) dialog.findViewById(R.id.text05);
        textNombre5.setText(R.string.man_m1_4);
        TextView textNombre6 = (TextView) dialog.findViewById(R.id.text06);
        textNombre6.setText(R.string.man_m1_1);
        TextView textNombre7 = (TextView) dialog.findViewById(R.id.text07);
        textNombre7.setText(R.string.man_m1_10);
        TextView textNombre8 = (TextView) dialog.findViewById(R.id.text08);
        textNombre8.setText(R.string.man_m1_20);

        // Each gif is read fully into memory from the APK assets and then animated. If an asset
        // cannot be opened, the IOException is swallowed and that row simply shows no animation
        // while the other rows still load.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes1 = IOUtils.toByteArray(activity.getAssets().open("barra_m1_1.gif"));
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(activity.getAssets().open("barra_m1_6.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(activity.getAssets().open("barra_m1_10.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(activity.getAssets().open("barra_m1_4.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(activity.getAssets().open("man_m1_4.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(activity.getAssets().open("man_m1_1.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(activity.getAssets().open("man_m1_10.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(activity.getAssets().open("man_m1_20.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same literal "35" in its seconds label, not a value computed from
        // any timer.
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

        // Showing last ensures that all texts and animations are in place before the dialog
        // appears.
        dialog.show();
    }

}
