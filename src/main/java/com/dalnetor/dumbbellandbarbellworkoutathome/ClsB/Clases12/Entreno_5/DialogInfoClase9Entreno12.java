/*
 * Builds and immediately shows a modal dialog describing a two-muscle routine: two muscle
 * headings, eight exercise names, an animated GIF beside each name, and a fixed seconds value for
 * each row. All work happens in the constructor, so callers only instantiate it with a Context, as
 * the pause screen does with its own Activity. Each GIF is read whole from the app's assets into
 * memory before being handed to its view. A read failure only leaves that one view empty while the
 * other rows still fill.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5;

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

public class DialogInfoClase9Entreno12 {

    /**
     * The Context must be able to host a window, such as an Activity, because the Dialog attaches
     * to it; the same Context also supplies the assets for the GIFs.
     */
    public DialogInfoClase9Entreno12(Context activity) {
        final Dialog dialog = new Dialog(activity);
        // The title feature has to be removed before setContentView, because window features can
        // no longer be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon dismisses the dialog, and because the dialog is cancelable the back key
        // dismisses it too.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        // The resource names pair text01–text04 with the m7 group and text05–text08 with the m6
        // group, in the same order as these two headings.
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_7);

        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_6);

        // Each textNN label and the gifNN view with the same number describe one exercise, and the
        // asset file name is the string resource name plus ".gif", for example man_m7_1 and
        // man_m7_1.gif.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_5);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_22);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_1);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m6_10);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m6_8);

        // setBytes must come before startAnimation, since the view animates only the bytes it has
        // already been given.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        byte[] gifBytes01;
        // An IOException, for example from a missing asset, is swallowed, so that row simply shows
        // no animation and the remaining rows are still filled.
        try {
            gifBytes01 = IOUtils.toByteArray(activity.getAssets().open("man_m7_1.gif"));
            gifImageView01.setBytes(gifBytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        byte[] gifBytes02;
        try {
            gifBytes02 = IOUtils.toByteArray(activity.getAssets().open("man_m7_15.gif"));
            gifImageView02.setBytes(gifBytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        byte[] gifBytes03;
        try {
            gifBytes03 = IOUtils.toByteArray(activity.getAssets().open("barra_m7_5.gif"));
            gifImageView03.setBytes(gifBytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        byte[] gifBytes04;
        try {
            gifBytes04 = IOUtils.toByteArray(activity.getAssets().open("barra_m7_22.gif"));
            gifImageView04.setBytes(gifBytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        byte[] gifBytes05;
        try {
            gifBytes05 = IOUtils.toByteArray(activity.getAssets().open("barra_m6_1.gif"));
            gifImageView05.setBytes(gifBytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        byte[] gifBytes06;
        try {
            gifBytes06 = IOUtils.toByteArray(activity.getAssets().open("barra_m6_7.gif"));
            gifImageView06.setBytes(gifBytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        byte[] gifBytes07;
        try {
            gifBytes07 = IOUtils.toByteArray(activity.getAssets().open("man_m6_10.gif"));
            gifImageView07.setBytes(gifBytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        byte[] gifBytes08;
        try {
            gifBytes08 = IOUtils.toByteArray(activity.getAssets().open("man_m6_8.gif"));
            gifImageView08.setBytes(gifBytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        // All eight rows show the same fixed text 35; here it is only a label and drives no timer.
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

        // show() is the last step, so the dialog appears only after every view is filled, and the
        // GIFs are already animating when it becomes visible.
        dialog.show();
    }
}
