/*
 * Builds and shows a modal dialog that lists fifteen exercise rows, and does all of its work
 * inside the constructor, so creating an instance is the whole call. Each row gets a label from a
 * string resource, an animated GIF read from the app's assets, and a seconds value. The string
 * resource and the asset file in each row share the same z-name, which keeps each label paired
 * with its animation by position. The close icon dismisses the dialog, and because the dialog is
 * cancelable, the back key dismisses it too. Nothing is kept after construction; the dialog holds
 * its own view references.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19;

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

/**
 * Has no fields and no methods besides the constructor, so callers just write new
 * DialogInfoClases6Nivel1Entreno19(context) and keep nothing; P10 uses it that way.
 */
public class DialogInfoClases6Nivel1Entreno19 {

    /**
     * The context must be able to host a dialog window, as the activity P10 passes can; it also
     * supplies the AssetManager that the GIF files are read from.
     */
    public DialogInfoClases6Nivel1Entreno19(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because the window rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show, instead of the
        // default dialog panel behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Views are looked up on the dialog, not on the context, because they live in the layout
        // the dialog inflated; an id missing from that layout would give null here and fail at
        // setOnClickListener.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing only closes the dialog; P10 pauses its timer before opening it and does
            // not resume on dismissal, so the workout stays paused until that screen's continue
            // button is pressed.
            dialog.dismiss();
        }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z63);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z33);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z39);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z43);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z49);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z52);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z55);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z64);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z65);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z74);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z83);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z38);

        // Each GIF block reads the whole asset into a byte array, hands it to its view and starts
        // playback, using the same name as the matching text row, for example gif09 loads z64.gif
        // to match text09 set to z64. Every block has its own try, so a missing or unreadable
        // asset leaves only that row's image empty while the later rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // Asset paths are relative to the assets folder root, so the file must sit there under
            // exactly this name.
            InputStream inputStream = context.getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            // Playback starts as soon as the bytes are set, before the dialog is shown at the end
            // of the constructor.
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            // Row 15 uses the same asset as row 3, so z38.gif is read and decoded once per view,
            // into two separate byte arrays.
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }
        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("35");

        // Shown only after every row is filled, so the dialog appears fully populated; the fifteen
        // seconds fields just above are all set to the literal 35.
        dialog.show();
    }
}
