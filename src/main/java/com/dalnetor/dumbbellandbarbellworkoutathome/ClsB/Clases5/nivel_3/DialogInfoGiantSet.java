/*
 * Builds and at once shows a title-less dialog listing nine exercises, each row filled with a
 * title from a string resource, an animated GIF read from the app's assets and a fixed "35"
 * seconds label. All the work happens in the constructor, so creating the object is enough to
 * display it and the caller keeps no reference. The dialog closes through its close icon or,
 * because it is cancelable, the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3;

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

public class DialogInfoGiantSet {


    /**
     * Takes any Context that can host a dialog; Pause_10 passes itself, so the dialog sits on top
     * of its countdown screen.
     */
    public DialogInfoGiantSet(Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is already set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // A transparent window background removes the default dialog frame so only the layout's
        // own shapes are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // Views are looked up only after setContentView, because before it the dialog has no
        // content and the lookups return null.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

        // EJERCICIO 1
        TextView titulo01 = dialog.findViewById(R.id.text01);
        // Rows pair by number with the GIF blocks below: text01 goes with gif01 and both use
        // man_m8_1, so a title and its animation stay matched only while the resource name and the
        // asset file name are changed together.
        titulo01.setText(R.string.man_m8_1);

        // EJERCICIO 2
        TextView titulo02 = dialog.findViewById(R.id.text02);
        titulo02.setText(R.string.man_m8_7);

        // EJERCICIO 3
        TextView titulo03 = dialog.findViewById(R.id.text03);
        titulo03.setText(R.string.man_m8_13);

        // EJERCICIO 4
        TextView titulo04 = dialog.findViewById(R.id.text04);
        titulo04.setText(R.string.barra_m8_6);

        // EJERCICIO 5
        TextView titulo05 = dialog.findViewById(R.id.text05);
        titulo05.setText(R.string.barra_m8_9);

        // EJERCICIO 6
        TextView titulo06 = dialog.findViewById(R.id.text06);
        titulo06.setText(R.string.barra_m8_16);

        // EJERCICIO 7
        TextView titulo07 = dialog.findViewById(R.id.text07);
        titulo07.setText(R.string.man_m8_16);

        // EJERCICIO 8
        TextView titulo08 = dialog.findViewById(R.id.text08);
        titulo08.setText(R.string.man_m8_8);

        // EJERCICIO 9
        TextView titulo09 = dialog.findViewById(R.id.text09);
        titulo09.setText(R.string.man_m8_5);



        // Each block reads the whole asset file into memory and hands the bytes to the view; an
        // IOException, such as a missing asset, is swallowed, so that row shows no animation while
        // the rest of the dialog still builds.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gifImageView01.setBytes(gifBytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_7.gif"));
            gifImageView02.setBytes(gifBytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_13.gif"));
            gifImageView03.setBytes(gifBytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_6.gif"));
            gifImageView04.setBytes(gifBytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_9.gif"));
            gifImageView05.setBytes(gifBytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_16.gif"));
            gifImageView06.setBytes(gifBytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_16.gif"));
            gifImageView07.setBytes(gifBytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_8.gif"));
            gifImageView08.setBytes(gifBytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("man_m8_5.gif"));
            gifImageView09.setBytes(gifBytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same 35-second label; String.valueOf on a String literal returns the
        // same text unchanged.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText(String.valueOf("35"));

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText(String.valueOf("35"));

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText(String.valueOf("35"));

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText(String.valueOf("35"));

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText(String.valueOf("35"));

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText(String.valueOf("35"));

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText(String.valueOf("35"));

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText(String.valueOf("35"));

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText(String.valueOf("35"));

        // Closing dismisses only the dialog; the screen underneath keeps whatever paused state it
        // set before opening it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show() comes last so the dialog appears with every row already filled in.
        dialog.show();
    }
}
