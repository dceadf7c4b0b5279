/*
 * Builds and at once shows a dialog with no title and a transparent background that lists fifteen
 * exercise rows. Each row has a text label, an animated GIF read from the app's assets and a
 * seconds label set to the fixed text "50". All the work happens in the constructor: it sets up
 * the window, wires the close icon, sets the fifteen texts, loads and starts the fifteen GIF views
 * one after another, then fills the seconds labels and shows the dialog. Callers only construct it
 * and keep no reference to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18;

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

public class DialogInfoClases18NoEquip {

    /**
     * The context must be able to host a dialog window, such as a running activity. The same
     * context also opens the asset GIFs, so it supplies both the window and the files.
     */
    public DialogInfoClases18NoEquip(Context context) {

        // Declared final so the close listener below can capture it and dismiss this exact dialog.
        final Dialog dialog = new Dialog(context);
        // Android rejects window feature requests once content has been added, so the title
        // feature has to be dropped before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling with the back key stays enabled, so the close icon is not the only way to
        // leave the dialog.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById call below looks up ids inside this layout. If an id is missing from
        // it, the lookup returns null and the cast or call that follows throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ((ImageView)dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing only removes the window and reports nothing back to the caller. A
                // caller that paused its own work while the dialog was open has to resume it on
                // its own.
                dialog.dismiss();

            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.z76);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.z77);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.z79);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.z81);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.z82);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.z84);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.z85);
        ((TextView)dialog.findViewById(R.id.text09)).setText(R.string.z87);
        ((TextView)dialog.findViewById(R.id.text10)).setText(R.string.z90);
        ((TextView)dialog.findViewById(R.id.text11)).setText(R.string.z02);
        ((TextView)dialog.findViewById(R.id.text12)).setText(R.string.z03);
        ((TextView)dialog.findViewById(R.id.text13)).setText(R.string.z08);
        ((TextView)dialog.findViewById(R.id.text14)).setText(R.string.z15);
        ((TextView)dialog.findViewById(R.id.text15)).setText(R.string.z22);

        // Each of the fifteen GIF blocks pairs gifNN with the asset whose name matches the string
        // set on textNN, so a row's label and animation stay in step. Changing a row means
        // changing both its string and its asset name.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // If the asset cannot be opened or read, the IOException is swallowed and that row shows
        // no animation while the remaining rows still load.
        try {
            // The whole file is read into memory before it is handed to the view, so each asset
            // costs its full size in bytes while the dialog is built.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gifImageView01.setBytes(bytes01);
            // Animation starts before the dialog is shown, so every row is already playing when
            // the window appears.
            gifImageView01.startAnimation();

        } catch (IOException e) {
        }

        // Same pattern as the first row. Each block has its own try, so one failing asset does not
        // stop the next one from loading.
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z81.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z82.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z84.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z85.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z87.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z90.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z03.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();

        } catch (IOException e) {
        }

        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15= IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();

        } catch (IOException e) {
        }

        ((TextView)dialog.findViewById(R.id.secs01)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs09)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs10)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs11)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs12)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs13)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs14)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs15)).setText("50");

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();

    }
}
