/*
 * Builds and immediately shows a title-less, cancelable dialog describing a two-muscle routine. It
 * has two muscle labels, eight exercise names each paired with an animated GIF read from the app's
 * assets, and a seconds label for each exercise. All the work happens in the constructor, so
 * creating the object is the whole call, and nothing is kept afterwards. The dialog closes through
 * its close icon, by back, or by touching outside.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7;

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

public class DialogInfoClase9Entreno3 {

    /**
     * The context must be one a Dialog can be shown from, such as the Activity that Pause_10
     * passes in. Every view id looked up here must exist in the layout, since each result is used
     * without a null check.
     */
    public DialogInfoClase9Entreno3(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView musculo1, musculo2, mText01, mText02, mText03, mText04, mText05, mText06, mText07, mText08;

        musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_3);
        musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_4);

        // The string keys set here follow the same order as the GIF assets loaded below, text01
        // with gif01 through text08 with gif08, so a key and its asset file name must be changed
        // together.
        mText01 = dialog.findViewById(R.id.text01);
        mText01.setText(R.string.man_m3_1);
        mText02 = dialog.findViewById(R.id.text02);
        mText02.setText(R.string.barra_m3_15);
        mText03 = dialog.findViewById(R.id.text03);
        mText03.setText(R.string.man_m3_5);
        mText04 = dialog.findViewById(R.id.text04);
        mText04.setText(R.string.barra_m3_9);
        mText05 = dialog.findViewById(R.id.text05);
        mText05.setText(R.string.man_m3_21);
        mText06 = dialog.findViewById(R.id.text06);
        mText06.setText(R.string.barra_m3_17);
        mText07 = dialog.findViewById(R.id.text07);
        mText07.setText(R.string.man_m3_11);
        mText08 = dialog.findViewById(R.id.text08);
        mText08.setText(R.string.barra_m3_8);


        // If an asset is missing or unreadable, the IOException is swallowed and that GIF view
        // stays blank while the rest of the dialog still shows. Each of the eight loads is
        // independent of the others.
        GifImageView gifImageView01;
        gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // The whole file is read into memory because GifImageView takes raw bytes, and
            // animation can start only after setBytes has given it data.
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gifImageView01.setBytes(gifData);
            gifImageView01.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView02;
        gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gifImageView02.setBytes(gifData);
            gifImageView02.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView03;
        gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gifImageView03.setBytes(gifData);
            gifImageView03.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView04;
        gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("barra_m3_9.gif"));
            gifImageView04.setBytes(gifData);
            gifImageView04.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView05;
        gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));
            gifImageView05.setBytes(gifData);
            gifImageView05.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView06;
        gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif"));
            gifImageView06.setBytes(gifData);
            gifImageView06.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView07;
        gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("man_m3_11.gif"));
            gifImageView07.setBytes(gifData);
            gifImageView07.startAnimation();
        }
        catch (IOException ignored) {
        }

        GifImageView gifImageView08;
        gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gifData = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));
            gifImageView08.setBytes(gifData);
            gifImageView08.startAnimation();
        }
        catch (IOException ignored) {
        }

        // Every exercise shows the same fixed duration text of 35. These are literal strings, not
        // resources, so they aren't translated or derived from any timer.
        TextView secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;

        secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");


        // show() comes last so the dialog appears only once every view has been filled.
        dialog.show();
    }
}
