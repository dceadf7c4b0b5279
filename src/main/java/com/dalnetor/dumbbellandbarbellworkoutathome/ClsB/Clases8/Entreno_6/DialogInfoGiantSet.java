/*
 * Builds and immediately shows a modal dialog that lists the nine exercises of a giant set, each
 * with its name, an animated GIF read from the app's assets and a fixed time of 35 seconds. All
 * the work happens inside the constructor, so a caller only writes new DialogInfoGiantSet(context)
 * and keeps no reference. The dialog is reachable afterwards only through the final local that the
 * close listener captures.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6;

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

public class DialogInfoGiantSet {

    /**
     * The context is used both as the dialog's host and to open the asset files. Pause_10 passes
     * its own activity here. Nothing is stored or returned, so the dialog lives until the user
     * dismisses it.
     */
    public DialogInfoGiantSet(Context c){

        final Dialog dialog = new Dialog(c);
        // Must come before setContentView, because Android rejects window feature requests made
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog, in addition to the close icon.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own backgrounds show without the
        // default dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // The cast assumes the layout declares buttonCerrar as an ImageView; any other view type
        // throws ClassCastException here.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.man_m1_1);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.man_m1_7);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.man_m1_22);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.barra_m1_10);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.barra_m1_1);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.barra_m1_9);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.man_m1_16);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.man_m1_21);
        ((TextView)dialog.findViewById(R.id.text09)).setText(R.string.man_m1_5);

        // File names pair with the text slots above by index and share the same base name. For
        // example, text01 shows man_m1_1 and gif01 plays man_m1_1.gif, through to slot 09.
        // Changing one exercise means changing both its string resource and its file name.
        String ejercicio01Gif = "man_m1_1.gif";
        String ejercicio02Gif = "man_m1_7.gif";
        String ejercicio03Gif = "man_m1_22.gif";
        String ejercicio04Gif = "barra_m1_10.gif";
        String ejercicio05Gif = "barra_m1_1.gif";
        String ejercicio06Gif = "barra_m1_9.gif";
        String ejercicio07Gif = "man_m1_16.gif";
        String ejercicio08Gif = "man_m1_21.gif";
        String ejercicio09Gif = "man_m1_5.gif";

        GifImageView gifImage01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF loads in its own try block. A missing or unreadable asset therefore leaves only
        // that view without animation, and the other eight still load. The IOException is dropped
        // without any log.
        try {
            // The whole file is read into a byte array at once, because setBytes takes the GIF as
            // bytes rather than as a stream.
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio01Gif));
            gifImage01.setBytes(bytes);
            gifImage01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio02Gif));
            gifImage02.setBytes(bytes);
            gifImage02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio03Gif));
            gifImage03.setBytes(bytes);
            gifImage03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio04Gif));
            gifImage04.setBytes(bytes);
            gifImage04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio05Gif));
            gifImage05.setBytes(bytes);
            gifImage05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio06Gif));
            gifImage06.setBytes(bytes);
            gifImage06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio07Gif));
            gifImage07.setBytes(bytes);
            gifImage07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio08Gif));
            gifImage08.setBytes(bytes);
            gifImage08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImage09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open(ejercicio09Gif));
            gifImage09.setBytes(bytes);
            gifImage09.startAnimation();
        } catch (IOException ignored) {}

        ((TextView)dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs09)).setText("35");

        // All content, including the nine asset reads, is set on the calling thread before show().
        // The dialog therefore appears only after every GIF has been read.
        dialog.show();
    }
}
