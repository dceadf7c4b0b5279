/*
 * Builds and immediately shows an info dialog with nine exercise rows. Each row gets a title
 * string, an animated GIF read from the app's assets and a seconds label. All the work happens in
 * the constructor, so creating an instance is enough to display it, and the instance keeps no
 * state. Pause_10 creates it from its info button after setting its own pause flag, so its
 * countdown is already stopping while the dialog is open.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2;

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
     * The context has to be able to host a window; Pause_10 passes itself, an Activity.
     */
    public DialogInfoGiantSet(Context context) {
        //creating the dialog
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or the window throws. The
        // transparent background lets the layout draw its own shape instead of the default dialog
        // frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is cancelable, the back key dismisses it as well as the close icon
        // below.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Closing changes nothing outside the dialog, so a caller that paused itself stays paused
        // after this.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The three ID groups text01..09, gif01..09 and secs01..09 are filled with the same index
        // for the same exercise resource, so each index forms one row.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_2);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_3);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m2_4);

        // Rows 4 and 5 use the same string, as rows 8 and 9 do below, matching their repeated GIF
        // assets.
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m2_4);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m2_10);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m2_14);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m2_8);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.man_m2_8);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory from assets and handed to the view as bytes. If the
        // asset can't be opened or read, the IOException is swallowed, that view stays without
        // animation and the rest of the dialog still builds.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_2.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_4.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        // This is the same asset as gif04, read a second time into its own byte array.
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_4.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_14.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08= (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_8.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_8.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the fixed text "35"; nothing in this dialog counts it down.
        TextView timer01 = (TextView) dialog.findViewById(R.id.secs01);
        timer01.setText("35");
        TextView timer02 = (TextView) dialog.findViewById(R.id.secs02);
        timer02.setText("35");
        TextView timer03 = (TextView) dialog.findViewById(R.id.secs03);
        timer03.setText("35");
        TextView timer04 = (TextView) dialog.findViewById(R.id.secs04);
        timer04.setText("35");
        TextView timer05 = (TextView) dialog.findViewById(R.id.secs05);
        timer05.setText("35");
        TextView timer06 = (TextView) dialog.findViewById(R.id.secs06);
        timer06.setText("35");
        TextView timer07 = (TextView) dialog.findViewById(R.id.secs07);
        timer07.setText("35");
        TextView timer08= (TextView) dialog.findViewById(R.id.secs08);
        timer08.setText("35");
        TextView timer09 = (TextView) dialog.findViewById(R.id.secs09);
        timer09.setText("35");

        // show() returns at once, so the constructor does not wait for the dialog to close.
        dialog.show();
    }
}
