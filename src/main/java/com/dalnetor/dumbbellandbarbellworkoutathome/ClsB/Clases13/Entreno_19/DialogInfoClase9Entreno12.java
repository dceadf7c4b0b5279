/*
 * Builds and immediately shows a dialog that lists eight exercises for two muscle groups, with no
 * title bar and a transparent window background. It sets two muscle headings and eight exercise
 * names from string resources. It loads eight matching GIFs from assets into animated views and
 * writes the same seconds value into each row. All the work happens in the constructor, so
 * creating the object shows the dialog, and the close icon dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19;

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

/**
 * Holds no fields or methods besides the constructor; callers write `new
 * DialogInfoClase9Entreno12(context)` purely for its side effect of showing the dialog.
 */
public class DialogInfoClase9Entreno12 {

    /**
     * The Dialog is a local that only the close listener captures, so nothing outside this
     * constructor keeps a handle to dismiss it; only the close icon or a cancel touch
     * (setCancelable(true)) closes it.
     */
    public DialogInfoClase9Entreno12(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A ColorDrawable with ARGB 0 is fully transparent, so the layout's own background shape
        // shows instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The layout must contain every id looked up below (buttonCerrar, musculo_1/2, text01–08,
        // gif01–08, secs01–08); if one is missing, findViewById returns null and the call on it
        // throws.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Heading order matches the rows below: musculo_1 shows muscle 7, the group of the first
        // four exercises (m7), and musculo_2 shows muscle 6, the group of the last four (m6).
        TextView texto0 = (TextView) dialog.findViewById(R.id.musculo_1);
        texto0.setText(R.string.musculo_7);
        TextView texto1 = (TextView) dialog.findViewById(R.id.musculo_2);
        texto1.setText(R.string.musculo_6);

        // Row index NN links textNN, gifNN and secsNN, so reordering one list without the other
        // two pairs a name with the wrong animation.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_5);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_22);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_1);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_7);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m6_10);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m6_8);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // Each asset file name is the resource name set on the matching textNN with ".gif"
            // appended; if the asset cannot be opened or read, the IOException is caught, that
            // view stays blank, and the remaining GIFs still load.
            byte[] b01 = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gif01.setBytes(b01);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] b02 = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
            gif02.setBytes(b02);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] b03 = IOUtils.toByteArray(context.getAssets().open("barra_m7_5.gif"));
            gif03.setBytes(b03);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] b04 = IOUtils.toByteArray(context.getAssets().open("barra_m7_22.gif"));
            gif04.setBytes(b04);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] b05 = IOUtils.toByteArray(context.getAssets().open("barra_m6_1.gif"));
            gif05.setBytes(b05);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] b06 = IOUtils.toByteArray(context.getAssets().open("barra_m6_7.gif"));
            gif06.setBytes(b06);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] b07 = IOUtils.toByteArray(context.getAssets().open("man_m6_10.gif"));
            gif07.setBytes(b07);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] b08 = IOUtils.toByteArray(context.getAssets().open("man_m6_8.gif"));
            gif08.setBytes(b08);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        // All eight rows get the same literal "35" as plain text rather than a string resource.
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

        // show() runs last, so the dialog appears only after every view has been filled and every
        // GIF has been read.
        dialog.show();



    }
}
