/*
 * Builds and immediately shows a modal info dialog with no title bar and a transparent background.
 * Its layout holds two muscle headings, eight exercise names, eight animated GIFs and eight secs
 * labels. All the work happens in the constructor, so a caller only writes new
 * DialogInfoClase9Entreno8(context) and keeps no reference. The dialog closes through its close
 * icon, or through back because it is cancelable. Each row pairs a text view and a GIF view with
 * the same index, and each asset file name matches the string resource name shown in that row.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClase9Entreno8 {

    public DialogInfoClase9Entreno8(final Context c) {

        // requestWindowFeature must run before setContentView, because a window feature is only
        // accepted before content is added. The transparent background lets the layout's own shape
        // show instead of the default dialog frame.
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);


        ImageView close = dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The headings use musculo_7 then musculo_6. Rows 1–4 use m7 resources and rows 5–8 use
        // m6, in that same order.
        TextView m1 = dialog.findViewById(R.id.musculo_1);
        m1.setText(R.string.musculo_7);

        TextView m2 = dialog.findViewById(R.id.musculo_2);
        m2.setText(R.string.musculo_6);

        TextView t1 = dialog.findViewById(R.id.text01);
        t1.setText(R.string.man_m7_1);

        TextView t2 = dialog.findViewById(R.id.text02);
        t2.setText(R.string.man_m7_34);

        TextView t3 = dialog.findViewById(R.id.text03);
        t3.setText(R.string.barra_m7_12);

        TextView t4 = dialog.findViewById(R.id.text04);
        t4.setText(R.string.barra_m7_17);

        TextView t5 = dialog.findViewById(R.id.text05);
        t5.setText(R.string.man_m6_13);

        TextView t6 = dialog.findViewById(R.id.text06);
        t6.setText(R.string.man_m6_7);

        TextView t7 = dialog.findViewById(R.id.text07);
        t7.setText(R.string.barra_m6_9);

        TextView t8 = dialog.findViewById(R.id.text08);
        t8.setText(R.string.barra_m6_10);

        // Each GIF is read whole from the app assets into a byte array and then handed to the
        // view. A missing or unreadable asset throws IOException, which is swallowed, so that row
        // keeps an empty image while the rest of the dialog still shows.
        GifImageView gif1 = dialog.findViewById(R.id.gif01);
        try {
            final InputStream inputStream = c.getAssets().open("man_m7_1.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif1.setBytes(bytes);
            gif1.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif2 = dialog.findViewById(R.id.gif02);
        try {
            final InputStream inputStream = c.getAssets().open("man_m7_34.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif2.setBytes(bytes);
            gif2.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif3 = dialog.findViewById(R.id.gif03);
        try {
            final InputStream inputStream = c.getAssets().open("barra_m7_12.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif3.setBytes(bytes);
            gif3.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif4 = dialog.findViewById(R.id.gif04);
        try {
            final InputStream inputStream = c.getAssets().open("barra_m7_17.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif4.setBytes(bytes);
            gif4.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif5 = dialog.findViewById(R.id.gif05);
        try {
            final InputStream inputStream = c.getAssets().open("man_m6_13.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif5.setBytes(bytes);
            gif5.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif6 = dialog.findViewById(R.id.gif06);
        try {
            final InputStream inputStream = c.getAssets().open("man_m6_7.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif6.setBytes(bytes);
            gif6.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif7 = dialog.findViewById(R.id.gif07);
        try {
            final InputStream inputStream = c.getAssets().open("barra_m6_9.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif7.setBytes(bytes);
            gif7.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gif8 = dialog.findViewById(R.id.gif08);
        try {
            final InputStream inputStream = c.getAssets().open("barra_m6_10.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gif8.setBytes(bytes);
            gif8.startAnimation();

        } catch (IOException e) {
        }

        // All eight secs labels get the same literal text 35, set as plain strings rather than
        // from resources.
        TextView s1 = dialog.findViewById(R.id.secs01);
        s1.setText("35");

        TextView s2 = dialog.findViewById(R.id.secs02);
        s2.setText("35");

        TextView s3 = dialog.findViewById(R.id.secs03);
        s3.setText("35");

        TextView s4 = dialog.findViewById(R.id.secs04);
        s4.setText("35");

        TextView s5 = dialog.findViewById(R.id.secs05);
        s5.setText("35");

        TextView s6 = dialog.findViewById(R.id.secs06);
        s6.setText("35");

        TextView s7 = dialog.findViewById(R.id.secs07);
        s7.setText("35");

        TextView s8 = dialog.findViewById(R.id.secs08);
        s8.setText("35");
        // show comes last, so the dialog only appears after every view has been filled.
        dialog.show();
    }
}
