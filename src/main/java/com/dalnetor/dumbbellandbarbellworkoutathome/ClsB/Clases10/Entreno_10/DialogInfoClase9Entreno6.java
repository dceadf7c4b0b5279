/*
 * Builds and shows a modal dialog that lists eight exercise entries under two muscle headings.
 * Each entry has a title string, an animated GIF read from the app assets, and a fixed text of
 * "35". The class keeps no state: the constructor does all the work and ends by showing the
 * dialog, so callers create an instance only for that effect. The dialog can be dismissed with its
 * close image or, because it is cancelable, with the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10;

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
 * Creating an instance is enough to display the dialog; the reference that callers get back is not
 * needed afterwards.
 */
public class DialogInfoClase9Entreno6 {

    /**
     * The dialog has to be inflated with setContentView before any findViewById call; otherwise
     * every lookup below finds no view.
     */
    public DialogInfoClase9Entreno6(Context context){
        final Dialog dialog = new Dialog(context);

        // The title feature must be requested before content is set, so this call has to stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // The listener captures the final local dialog, which is why it is declared final. This is
        // the only explicit way to close the dialog besides the back key.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The two header labels take the resource strings musculo_2 and musculo_9. The exercise
        // rows below are grouped the same way: the m2 resources come first, then the m9 ones.
        TextView musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_2);

        TextView musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_9);

        // Rows are paired by position. The string set on textNN has the same name as the asset GIF
        // loaded into gifNN, for example man_m2_1 with "man_m2_1.gif". Changing an exercise means
        // changing both so they stay aligned.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_12);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_3);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_2);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m9_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m9_1);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_5);

        // Each GIF is read fully into a byte array from assets, handed to the view, and then
        // animated. If the asset is missing or unreadable, the IOException is swallowed, so that
        // row simply shows no animation and the remaining rows still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_2.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        // Every secsNN label is set to the same literal string "35". It is not computed from
        // anything else in this class.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // The dialog is shown only after all views are populated, so it never appears half-filled.
        dialog.show();
    }
}
