/*
 * Builds and immediately shows a no-title dialog that describes a two-muscle routine. It holds two
 * muscle headings, eight exercise names, eight animated GIFs read from the app assets and a
 * seconds label for each exercise. All the work happens in the constructor, so a caller only has
 * to create the object with a Context. No reference needs to be kept, because the close listener
 * captures the dialog itself. Views are looked up once after the layout is set, then filled in
 * this order: texts, GIFs, seconds, and finally show().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15;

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

public class DialogInfoClase9Entreno7 {

    /**
     * Close icon from the dialog layout; its listener dismisses the dialog.
     */
    private ImageView buttonCerrar;

    /**
     * Filled once in the constructor: musculo_* are the two headings, textNN the exercise names
     * and secsNN the seconds beside each exercise, matched to gifNN by the same two-digit index.
     */
    private TextView musculo_1, musculo_2,
            text01, text02, text03, text04, text05, text06, text07, text08,
            secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;

    /**
     * One animated view per exercise slot; each gets raw GIF bytes from the assets folder and
     * starts at once.
     */
    private GifImageView gif01, gif02, gif03, gif04, gif05, gif06, gif07, gif08;


    public DialogInfoClase9Entreno7(final Context contexto) {

        final Dialog dialogV = new Dialog(contexto);
        // The title feature has to be requested before setContentView or the platform throws; the
        // transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogV.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogV.setCancelable(true);
        dialogV.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogV.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Every lookup here relies on setContentView having run first; done earlier they would
        // return null and the setText and setBytes calls below would fail.
        buttonCerrar = dialogV.findViewById(R.id.buttonCerrar);

        musculo_1 = dialogV.findViewById(R.id.musculo_1);
        musculo_2 = dialogV.findViewById(R.id.musculo_2);

        text01 = dialogV.findViewById(R.id.text01);
        text02 = dialogV.findViewById(R.id.text02);
        text03 = dialogV.findViewById(R.id.text03);
        text04 = dialogV.findViewById(R.id.text04);
        text05 = dialogV.findViewById(R.id.text05);
        text06 = dialogV.findViewById(R.id.text06);
        text07 = dialogV.findViewById(R.id.text07);
        text08 = dialogV.findViewById(R.id.text08);

        gif01 = dialogV.findViewById(R.id.gif01);
        gif02 = dialogV.findViewById(R.id.gif02);
        gif03 = dialogV.findViewById(R.id.gif03);
        gif04 = dialogV.findViewById(R.id.gif04);
        gif05 = dialogV.findViewById(R.id.gif05);
        gif06 = dialogV.findViewById(R.id.gif06);
        gif07 = dialogV.findViewById(R.id.gif07);
        gif08 = dialogV.findViewById(R.id.gif08);

        secs01 = dialogV.findViewById(R.id.secs01);
        secs02 = dialogV.findViewById(R.id.secs02);
        secs03 = dialogV.findViewById(R.id.secs03);
        secs04 = dialogV.findViewById(R.id.secs04);
        secs05 = dialogV.findViewById(R.id.secs05);
        secs06 = dialogV.findViewById(R.id.secs06);
        secs07 = dialogV.findViewById(R.id.secs07);
        secs08 = dialogV.findViewById(R.id.secs08);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogV.dismiss();
            }
        });

        // The exercises fall under the headings as two, then three, then three entries (text01-02,
        // text03-05, text06-08); each string resource name matches the GIF asset name loaded into
        // the same slot.
        musculo_1.setText(R.string.musculo_3);
        musculo_2.setText(R.string.musculo_4);

        text01.setText(R.string.man_m3_1);
        text02.setText(R.string.barra_m3_1);

        text03.setText(R.string.man_m3_5);
        text04.setText(R.string.barra_m3_4);
        text05.setText(R.string.barra_m3_20);

        text06.setText(R.string.man_m3_7);
        text07.setText(R.string.man_m3_10);
        text08.setText(R.string.barra_m3_15);

        // Each block opens its asset, reads it fully into a byte array with IOUtils, hands the
        // bytes to the view and starts the animation. The IOException is swallowed per block, so a
        // missing file leaves only that slot without animation while the other seven still load.
        try {
            final InputStream imageStream = contexto.getAssets().open("man_m3_1.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("barra_m3_1.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("man_m3_5.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("barra_m3_4.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("barra_m3_20.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("man_m3_7.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("man_m3_10.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (final IOException ignored) {
        }
        try {
            final InputStream imageStream = contexto.getAssets().open("barra_m3_15.gif");
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (final IOException ignored) {
        }

        // All eight slots show the same fixed value, 35, as plain text that no timer drives.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");

        // Shown last so the dialog never appears half filled; because it is cancelable, back also
        // closes it.
        dialogV.show();
    }

}
