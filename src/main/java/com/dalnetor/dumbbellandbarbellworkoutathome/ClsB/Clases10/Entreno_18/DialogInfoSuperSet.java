/*
 * Builds and shows a popup that lists eight superset exercises, each with a text label, an
 * animated GIF read from the app's assets and a fixed seconds value of 35. All of the work happens
 * in the constructor: it creates the dialog, sets its layout, fills each view and then shows it.
 * Nothing is kept in fields, so a caller only constructs the object and lets it go. The close icon
 * dismisses the dialog, and because the dialog is cancelable, back or an outside tap dismisses it
 * too.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18;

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

public class DialogInfoSuperSet {
    /**
     * The caller passes its activity as the context, which hosts the dialog window and supplies
     * the assets; the dialog stays local and is reached only through the close listener.
     */
    public DialogInfoSuperSet(Context context) {
        final Dialog dialog = new Dialog(context);
        // Removing the title and making the window background transparent leaves the layout's own
        // background as the only visible frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must be set before any findViewById call on the dialog, or those lookups find
        // no views.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        // The dialog is final so the anonymous listener can capture it and dismiss it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text slots pair up with the GIF slots below by index: text01 with gif01 and
        // man_m6_2.gif, and so on through text08, gif08 and barra_m6_10.gif.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m6_2);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m6_3);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m6_8);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m6_5);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_8);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_6);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_5);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_10);

        // The whole GIF is read into a byte array before it goes to the view. An IOException is
        // swallowed, so a missing asset leaves only that slot blank while the other seven still
        // load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_2.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignore) {
        }

        // The same read-then-animate pattern repeats for each slot, so each asset fails or
        // succeeds on its own.
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_8.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_5.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_8.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_6.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_5.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignore) {
        }

        // Each of the eight slots gets the literal string "35" through setText(CharSequence), not
        // a string resource, so the value is the same for every language.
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

        // Showing last means the dialog appears with every label filled and its GIFs already
        // started.
        dialog.show();
    }
}
