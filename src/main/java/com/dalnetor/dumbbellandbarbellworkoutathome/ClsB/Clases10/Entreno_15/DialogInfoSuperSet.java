/*
 * Builds and shows a title-less, cancelable dialog that lists eight entries, each filled with a
 * text from string resources, an animated GIF read from the app's assets and a fixed seconds label
 * of "35". Creating an instance is all it takes to show the dialog. The constructor keeps no
 * reference, so the dialog lives on until the close image or a back press dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15;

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

public class DialogInfoSuperSet {
    public DialogInfoSuperSet(Context context) {
        // The dialog is final so the anonymous close listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Every view id looked up below must exist in this layout; if one is missing, findViewById
        // returns null and the chained call throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);
        ((ImageView) dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.barra_m7_4);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.barra_m7_19);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.man_m7_18);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.man_m7_15);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.barra_m7_18);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.barra_m7_21);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.man_m7_10);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.man_m7_20);
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each slot reads its whole asset into memory before handing the bytes to the view, and
        // setBytes must come before startAnimation so there is something to play. An IOException,
        // such as for a missing file name, is dropped and leaves only that slot blank while the
        // others still load.
        try {
            byte[] ab = IOUtils.toByteArray(context.getAssets().open("barra_m7_4.gif"));
            gif01.setBytes(ab);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] ab2 = IOUtils.toByteArray(context.getAssets().open("barra_m7_19.gif"));
            gif02.setBytes(ab2);
            gif02.startAnimation();
        } catch (IOException e2) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] ab3 = IOUtils.toByteArray(context.getAssets().open("man_m7_18.gif"));
            gif03.setBytes(ab3);
            gif03.startAnimation();
        } catch (IOException e3) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] ab4 = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
            gif04.setBytes(ab4);
            gif04.startAnimation();
        } catch (IOException e4) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] ab5 = IOUtils.toByteArray(context.getAssets().open("barra_m7_18.gif"));
            gif05.setBytes(ab5);
            gif05.startAnimation();
        } catch (IOException e5) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] ab6 = IOUtils.toByteArray(context.getAssets().open("barra_m7_21.gif"));
            gif06.setBytes(ab6);
            gif06.startAnimation();
        } catch (IOException e6) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] ab7 = IOUtils.toByteArray(context.getAssets().open("man_m7_10.gif"));
            gif07.setBytes(ab7);
            gif07.startAnimation();
        } catch (IOException e7) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] ab8 = IOUtils.toByteArray(context.getAssets().open("man_m7_20.gif"));
            gif08.setBytes(ab8);
            gif08.startAnimation();
        } catch (IOException e8) {
        }
        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");
        // show() comes last, after every view is filled, so the dialog appears fully populated.
        dialog.show();
    }
}
