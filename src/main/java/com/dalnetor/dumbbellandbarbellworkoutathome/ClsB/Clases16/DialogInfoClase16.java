/*
 * Builds and immediately shows a dialog listing eight exercises, each with a title from string
 * resources, an animated GIF read from the app's assets, and a fixed seconds label. All the work
 * happens in the constructor, so creating an instance is enough to show it. Callers need not keep
 * the reference, because the close listener captures the Dialog itself. The layout must provide
 * the close button and the views text01–text08, gif01–gif08 and secs01–secs08, since each is
 * looked up and used without a null check.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16;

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

public class DialogInfoClase16 {

    public DialogInfoClase16(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key dismisses the dialog as well as the close button.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos); // este es el id de tu xml

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Clicking only dismisses the dialog and reports nothing back to the caller; the dialog is
        // captured by this anonymous listener, which is why it is declared final.
        buttonCerrar.setOnClickListener(new View.OnClickListener() { //cerrar el cuadro de dialogo
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are matched by number: textNN, gifNN and secsNN with the same NN describe one
        // exercise, so reordering one group without the others mismatches the rows.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_1);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_14);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m3_6);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_4);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m2_1);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m8_1);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole GIF is read into a byte array before GifImageView decodes it. If the asset
        // cannot be opened or read, the IOException is ignored and only that row shows no
        // animation, while the other rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_14.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_6.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_4.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row gets the same literal "35"; it is display text only and drives no timer in
        // this class.
        TextView secs01 = dialog.findViewById(R.id.secs01); secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02); secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03); secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04); secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05); secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06); secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07); secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08); secs08.setText("35");

        // show() comes last so every view is filled before the dialog appears.
        dialog.show();

    }
}
