/*
 * Builds and shows a dismissible info dialog for a workout that lists two muscle groups and eight
 * exercises. Each exercise gets a title from string resources, an animated GIF read from the app
 * assets and a fixed seconds label of 35. All the work happens in the constructor: creating an
 * instance inflates the layout, fills every view and shows the dialog, so callers just create it
 * and discard the reference. Each GIF is read whole into a byte array before it is handed to its
 * view. If an asset cannot be opened or read, that exception is swallowed, the slot stays without
 * animation, and the rest of the dialog still appears.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16;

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

public class DialogInfoClase9Entreno8 {

    /**
     * The context hosts the dialog window and also supplies the assets that the GIFs are read
     * from.
     */
    public DialogInfoClase9Entreno8(Context context) {

        final Dialog dialog;
        dialog = new Dialog(context);

        // Window features must be requested before setContentView, so this line has to stay above
        // the layout call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below (buttonCerrar, musculo_1/2, text01–08,
        // gif01–08, secs01–08), because each result is used without a null check.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        /* Cerrar */
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only dismisses the dialog. A countdown that was paused to open it stays
                // paused until the user taps Continuar on the calling screen.
                dialog.dismiss();
            }
        });

        // Musculo 1
        ((TextView) dialog.findViewById(R.id.musculo_1)).setText(R.string.musculo_7);

        // Musculo 2
        ((TextView) dialog.findViewById(R.id.musculo_2)).setText(R.string.musculo_6);

        // Inf1
        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.man_m7_1);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.man_m7_34);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.barra_m7_12);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.barra_m7_17);


        // Inf2
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.man_m6_13);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.man_m6_7);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.barra_m6_9);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.barra_m6_10);

        // 1
        GifImageView gifImageView01;
        gifImageView01 = dialog.findViewById(R.id.gif01);
        // If open or read fails, setBytes and startAnimation are skipped for this slot only and
        // the remaining slots still load.
        try {
            // toByteArray reads the asset stream to its end, so the whole GIF is held in memory.
            // startAnimation only has frames to play once setBytes has run.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        // 2
        GifImageView gifImageView02;
        // Slots 1–4 repeat the first muscle's resources used for text01–04, and slots 5–8 repeat
        // the second muscle's resources used for text05–08. Asset names match the string names so
        // each title stays paired with its animation.
        gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_34.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        // 3
        GifImageView gifImageView03;
        gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_12.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        // 4
        GifImageView gifImageView04;
        gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_17.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        // 5
        GifImageView gifImageView05;
        gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_13.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        // 6
        GifImageView gifImageView06;
        gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        // 7
        GifImageView gifImageView07;
        gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_9.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        // 8
        GifImageView gifImageView08;
        gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // 1
        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");

        // 2
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");

        // 3
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");

        // 4
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");

        // 5
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");

        // 6
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");

        // 7
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");

        // 8
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");
        // show is called last, after every view is filled, so the dialog appears complete. The
        // secs labels above are fixed literals and are not tied to any timer.
        dialog.show();
    }
}
