/*
 * Builds and immediately shows a cancelable, title-less dialog previewing four exercises. Each row
 * gets a name string, a looping GIF read from assets and a fixed 35-second label, matching the
 * list on the countdown screen. All work happens in the constructor, so creating the object is
 * enough and nothing is kept afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoWeider {

    /**
     * The context supplies the assets and also hosts the Dialog, so it needs to be one that can
     * show a window, normally an Activity.
     */
    public DialogInfoWeider(Context context){

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // This button only dismisses the dialog; back and outside taps also close it because
        // setCancelable(true) is set above.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txt_01 = (TextView) dialog.findViewById(R.id.text01);
        txt_01.setText(R.string.man_m3_1);

        TextView txt_02 = (TextView) dialog.findViewById(R.id.text02);
        txt_02.setText(R.string.man_m3_6);

        TextView txt_03 = (TextView) dialog.findViewById(R.id.text03);
        txt_03.setText(R.string.barra_m3_1);

        TextView txt_04 = (TextView) dialog.findViewById(R.id.text04);
        txt_04.setText(R.string.barra_m3_12);


        GifImageView gif01;
        gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is loaded whole into memory. A missing or unreadable asset is silently skipped,
        // leaving that view blank.
        try {
            InputStream inputStream = context.getAssets().open("man_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02;
        gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("man_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03;
        gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("barra_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04;
        gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("barra_m3_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}


        // Each duration is the same hard-coded 35 seconds the countdown activity shows.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");


        // show is called last so the dialog first appears fully populated.
        dialog.show();
    }
}
