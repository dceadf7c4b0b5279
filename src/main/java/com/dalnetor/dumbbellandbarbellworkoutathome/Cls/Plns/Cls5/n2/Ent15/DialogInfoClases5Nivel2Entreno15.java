/*
 * Builds and shows a dialog with no title that can be cancelled, listing fifteen exercise rows for
 * one routine. Each row has a name from a string resource, an animated GIF read from the app's
 * assets and a fixed seconds label. All the work happens in the constructor: it inflates the
 * layout, wires the close button, fills the fifteen text views, loads the fifteen GIFs and calls
 * show last. Creating the object is therefore what displays it. No reference to the dialog is kept
 * outside the constructor, and it closes through its close button or the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15;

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
 * Has no fields or methods besides the constructor, so callers write new
 * DialogInfoClases5Nivel2Entreno15(context) only for its effect. The context must be able to host
 * a window, such as an Activity, because the Dialog is built on it.
 */
public class DialogInfoClases5Nivel2Entreno15 {
    public DialogInfoClases5Nivel2Entreno15(Context context) {
        // Declared final so the anonymous click listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, which is why this call
        // comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show, without the
        // default window frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout, so the layout must be set before those
        // lookups. An id missing from the layout gives null, and the call that follows on that
        // view would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog. It does not touch any timer of the screen that opened
                // it, so whatever that screen paused stays paused.
                dialog.dismiss();
            }
        });

        // Rows are matched by position: textNN, gifNN and secsNN with the same NN form one row.
        // The string id zNN set here is paired with the asset zNN.gif loaded for the same row
        // further down, so changing an exercise means changing both the string id and the file
        // name.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z64);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z65);

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z74);

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z78);

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z83);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z38);


        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the view and only then starts the animation, because there is nothing to
        // animate before setBytes. If the asset cannot be opened or read, the IOException is
        // caught and that view shows no animation, while the remaining rows are still filled.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // Asset names are looked up from the root of the app's assets folder.
            InputStream inputStream = context.getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row gets the same literal label "35", set as plain text rather than from a
        // resource.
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

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("35");

        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("35");

        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("35");

        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("35");

        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // show is called only after every view is filled, so the dialog appears with its content
        // already in place.
        dialog.show();
    }
}
