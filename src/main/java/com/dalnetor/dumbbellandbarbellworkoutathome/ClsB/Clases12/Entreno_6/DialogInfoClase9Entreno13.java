/*
 * Builds and shows a dialog that lists eight exercises for a routine of two muscle groups, with a
 * muscle label pair at the top and, for each row, a title, an animated GIF and a seconds label.
 * All work happens in the constructor: it inflates the layout, fills every view from string
 * resources and asset files, and calls show(). Nothing is kept in fields, so the dialog lives on
 * its own after the constructor returns. The only way out it wires itself is the close icon; the
 * back key also works because the dialog is cancelable.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6;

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

public class DialogInfoClase9Entreno13 {

    /**
     * Shows the dialog when constructed; the caller can ignore the created object. The context
     * must be able to host a Dialog window, for example an activity, and it also supplies the
     * assets the GIFs are read from.
     */
    public DialogInfoClase9Entreno13 (Context context) {


        final Dialog dialog = new Dialog(context);
        // The title feature must be dropped before setContentView, otherwise the platform rejects
        // the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show, without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon only dismisses the dialog and starts nothing else.
        ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        // The two muscle labels name the pair of muscle groups this routine trains.
        TextView musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_12);
        TextView musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_5);


        // Rows are paired: textNN here and gifNN below must refer to the same exercise, so any
        // change to a title needs the matching asset name changed too.
        TextView text1 = dialog.findViewById(R.id.text01);
        text1.setText(R.string.barra_m3_1);
        TextView text2 = dialog.findViewById(R.id.text02);
        text2.setText(R.string.man_m3_15);

        TextView text3 = dialog.findViewById(R.id.text03);
        text3.setText(R.string.barra_m3_6);
        TextView text4 = dialog.findViewById(R.id.text04);
        text4.setText(R.string.man_m3_8);

        TextView text5 = dialog.findViewById(R.id.text05);
        text5.setText(R.string.man_m3_18);
        TextView text6 = dialog.findViewById(R.id.text06);
        text6.setText(R.string.man_m3_18);

        TextView text7 = dialog.findViewById(R.id.text07);
        text7.setText(R.string.barra_m3_17);
        TextView text8 = dialog.findViewById(R.id.text08);
        text8.setText(R.string.barra_m3_22);




        // Each GIF is read whole from the APK assets into memory and handed to the view before the
        // animation starts.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each row has its own try block, so a missing or unreadable asset leaves just that GIF
        // view blank while the later rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_6.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_8.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_22.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException e) {

        }

        // Every row shows the same fixed "35"; these labels are set from literal text, not from
        // resources.
        TextView series1 = dialog.findViewById(R.id.secs01);
        series1.setText("35");
        TextView series2 = dialog.findViewById(R.id.secs02);
        series2.setText("35");
        TextView series3 = dialog.findViewById(R.id.secs03);
        series3.setText("35");
        TextView series4 = dialog.findViewById(R.id.secs04);
        series4.setText("35");
        TextView series5 = dialog.findViewById(R.id.secs05);
        series5.setText("35");
        TextView series6 = dialog.findViewById(R.id.secs06);
        series6.setText("35");
        TextView series7 = dialog.findViewById(R.id.secs07);
        series7.setText("35");
        TextView series8 = dialog.findViewById(R.id.secs08);
        series8.setText("35");






        // show() comes last so the dialog only appears once all texts and GIFs are in place.
        dialog.show();
    }

}
