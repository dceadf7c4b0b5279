/*
 * Builds and immediately shows a borderless pop-up listing the nine exercises of one giant set.
 * Each row gets a name from a string resource, an animated gif read from the app assets and a
 * fixed time of 35 seconds. All the work happens in the constructor, so callers such as Pause_10
 * create an instance only for this side effect and keep no reference to it. The dialog closes
 * through its close icon or the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1;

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
 * Has no fields; an instance exists only to run the constructor.
 */
public class DialogInfoGiantSet {

    /**
     * The context must be able to host a dialog window (Pause_10 passes itself), and it also
     * supplies the assets the gifs are read from.
     */
    public DialogInfoGiantSet(Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects window features once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the custom layout visible, without the
        // default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // Close
        ImageView closeView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing changes nothing in the caller: Pause_10 keeps its countdown paused
                // until its own continue button is used.
                dialog.dismiss();
            }
        });

        // Ejercicio Nombre
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // The nine rows are filled in exercise order. The resource used for each row's name is the
        // same one whose name plus .gif is loaded as that row's animation below, so changing an
        // exercise means changing both places.
        text01.setText(R.string.man_m1_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m1_7);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_22);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_2);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m1_4);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m1_7);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m1_16);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m1_21);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.barra_m1_13);

        // Gif
        // Gif 01
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each gif is read fully into memory and handed to the view as bytes. If opening or
        // reading the asset throws IOException, it is caught and ignored, so that row has no
        // animation while the rest of the dialog is still built.
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gif01.setBytes(gifArray);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        // Gif 02
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_7.gif"));
            gif02.setBytes(gifArray);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        // Gif 03
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_22.gif"));
            gif03.setBytes(gifArray);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        // Gif 04
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("barra_m1_2.gif"));
            gif04.setBytes(gifArray);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        // Gif 05
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_4.gif"));
            gif05.setBytes(gifArray);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        // Gif 06
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            gif06.setBytes(gifArray);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        // Gif 07
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            gif07.setBytes(gifArray);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        // Gif 08
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("man_m1_21.gif"));
            gif08.setBytes(gifArray);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        // Gif 09
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] gifArray = IOUtils.toByteArray(context.getAssets().open("barra_m1_13.gif"));
            gif09.setBytes(gifArray);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        // Ejercicio Segundos
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row shows the same literal 35 as text; nothing here derives or times anything from
        // it.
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
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        // Showing comes last, after every view has been filled, so the dialog appears complete.
        dialog.show();

    }
}
