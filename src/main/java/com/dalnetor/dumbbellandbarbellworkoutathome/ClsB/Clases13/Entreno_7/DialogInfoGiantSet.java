/*
 * Builds and shows a dialog that lists nine exercises. Each row gets a label from a string
 * resource, an animated GIF read from the app's assets, and the fixed text "35". All of the work
 * runs in the constructor, so creating an instance shows the dialog and the caller needs no
 * reference to keep. The close image or the dialog's cancel behaviour dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7;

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

public class DialogInfoGiantSet {
    /**
     * ctx supplies both the dialog's window and the assets, so it must be a context that can show
     * a window, such as the activity that Pause_10 passes.
     */
    public DialogInfoGiantSet(Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView must come before every findViewById below; without it those lookups would
        // find no views.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        //Clic on Close
        final ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
        // Dismissing only hides this dialog and changes no state in the caller, so whatever the
        // caller paused stays paused.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are matched by suffix: textNN, gifNN and secsNN form one row, and each label
        // resource shares its name with the GIF asset loaded for the same row below.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m6_13);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m6_7);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m6_8);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_1);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_4);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m6_6);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m6_9);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.man_m6_5);

        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory as bytes before the animation starts. An IOException,
        // for example from a missing asset, is swallowed, so that view stays blank and the
        // remaining rows still load.
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = ctx.getAssets().open("barra_m6_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = ctx.getAssets().open("barra_m6_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = ctx.getAssets().open("barra_m6_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = ctx.getAssets().open("man_m6_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {}

        // Every secs view gets the literal "35". These are fixed texts written once and are not
        // updated by any timer.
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
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        // show() comes last, so the dialog appears with all labels and animations already set.
        dialog.show();
    }
}
