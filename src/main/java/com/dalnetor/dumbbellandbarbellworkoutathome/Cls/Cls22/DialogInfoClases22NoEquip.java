/*
 * Builds and shows a dialog listing fifteen exercise rows, all from the constructor. Each row has
 * a text label, an animated GIF and the same fixed "40" caption. Each row pairs a string resource
 * with the GIF asset whose file name uses the same stem, so adding or reordering a row means
 * changing the text, the asset name and the view ids together. No reference to the dialog is kept:
 * it stays open until the close icon, the back key or a touch outside dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22;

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
 * Has no fields and no methods other than the constructor; callers create it only so that the
 * dialog is shown, as P10 does with "new DialogInfoClases22NoEquip(P10.this)".
 */
public class DialogInfoClases22NoEquip {

    /**
     * The context must be able to host a dialog window, such as an Activity, and must supply the
     * assets the GIFs are read from; the dialog is shown only as the last step, after every view
     * is filled.
     */
    public DialogInfoClases22NoEquip(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar has to be removed before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key and a touch outside close the dialog too, so the close icon
        // is not the only way out.
        dialog.setCancelable(true);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The cast assumes the layout's buttonCerrar view is an ImageView; the listener only
        // dismisses the dialog and changes no other state.
        ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reference is final, so the anonymous listener can capture it and
                // close the window it belongs to.
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z50);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z51);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z53);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z62);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z65);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z66);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z67);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z68);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z69);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z71);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z72);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z74);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z76);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z77);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z78);

        // Each of the fifteen GIF blocks reads the whole asset into memory, hands the bytes to the
        // view and then starts it. Each block has its own try, so a missing or unreadable asset
        // leaves only that one row without animation while the rest still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            // Asset paths are relative to the APK's assets folder and use the same stem as this
            // row's text resource, here z50 for text01.
            InputStream inputStream = context.getAssets().open("z50.gif");
            // toByteArray reads until the end of the stream, so setBytes always receives the
            // complete file rather than a partial buffer.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z51.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z53.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        // Rows 4 to 15 repeat the same pattern with only the view id and asset name changed. The
        // view numbers are consecutive while the asset stems skip values, for example gif04 with
        // z62.gif, so each pairing must be copied exactly.
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z62.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z66.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z67.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z68.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z69.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z71.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z72.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z76.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z77.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        // For a sixteenth row, the layout would also need matching textNN, gifNN and secsNN views,
        // because every lookup here is by a fixed id.
        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se deja sin animación
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("40");

        // show() comes last so the dialog appears fully populated; the GIFs were already started
        // while their views were still off screen.
        dialog.show();
    }
}
