/*
 * Builds and shows a dialog that lists the nine exercises of a giant set. Each row gets a name
 * from string resources, an animated GIF read from the app's assets, and the same seconds label.
 * All the work happens in the constructor, so creating an instance shows the dialog right away.
 * The only control wired here is the close image, which dismisses the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1;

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

/**
 * Keeps no fields: callers such as the pause screen construct it only for the side effect of
 * showing the dialog, and the instance is not used again.
 */
public class DialogInfoGiantSet {

    /**
     * The context both creates the dialog and opens the asset files; the pause screen passes its
     * own activity.
     */
    public DialogInfoGiantSet(Context Context){

        final Dialog dialog = new Dialog(Context);
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);
        // These lookups run on the dialog after setContentView, so every id used below must exist
        // in cuadro_dialogo_tipo_rutina_giantset.
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are matched by position: textNN, gifNN and secsNN form row NN. The string key of
        // each row also names its GIF asset; for example, row 4 uses barra_m1_2 for both.
        TextView ejerN1 = (TextView) dialog.findViewById(R.id.text01);
        ejerN1.setText(R.string.man_m1_1);

        TextView ejerN2 = (TextView) dialog.findViewById(R.id.text02);
        ejerN2.setText(R.string.man_m1_7);

        TextView ejerN3 = (TextView) dialog.findViewById(R.id.text03);
        ejerN3.setText(R.string.man_m1_22);

        TextView ejerN4 = (TextView) dialog.findViewById(R.id.text04);
        ejerN4.setText(R.string.barra_m1_2);

        TextView ejerN5 = (TextView) dialog.findViewById(R.id.text05);
        ejerN5.setText(R.string.man_m1_4);

        TextView ejerN6 = (TextView) dialog.findViewById(R.id.text06);
        ejerN6.setText(R.string.barra_m1_7);

        TextView ejerN7 = (TextView) dialog.findViewById(R.id.text07);
        ejerN7.setText(R.string.man_m1_16);

        TextView ejerN8 = (TextView) dialog.findViewById(R.id.text08);
        ejerN8.setText(R.string.man_m1_21);

        TextView ejerN9 = (TextView) dialog.findViewById(R.id.text09);
        ejerN9.setText(R.string.barra_m1_13);

        GifImageView gifFromAssets01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into a byte array and handed to the view before the animation
        // starts. An IOException leaves that row's GIF empty while the rest of the dialog still
        // builds.
        try {
            final byte[] bytes01 = IOUtils.toByteArray(Context.getAssets().open("man_m1_1.gif"));
            gifFromAssets01.setBytes(bytes01);
            gifFromAssets01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            final byte[] bytes02 = IOUtils.toByteArray(Context.getAssets().open("man_m1_7.gif"));
            gifFromAssets02.setBytes(bytes02);
            gifFromAssets02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            final byte[] bytes03 = IOUtils.toByteArray(Context.getAssets().open("man_m1_22.gif"));
            gifFromAssets03.setBytes(bytes03);
            gifFromAssets03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            final byte[] bytes04 = IOUtils.toByteArray(Context.getAssets().open("barra_m1_2.gif"));
            gifFromAssets04.setBytes(bytes04);
            gifFromAssets04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            final byte[] bytes05 = IOUtils.toByteArray(Context.getAssets().open("man_m1_4.gif"));
            gifFromAssets05.setBytes(bytes05);
            gifFromAssets05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            final byte[] bytes06 = IOUtils.toByteArray(Context.getAssets().open("barra_m1_7.gif"));
            gifFromAssets06.setBytes(bytes06);
            gifFromAssets06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            final byte[] bytes07 = IOUtils.toByteArray(Context.getAssets().open("man_m1_16.gif"));
            gifFromAssets07.setBytes(bytes07);
            gifFromAssets07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            final byte[] bytes08 = IOUtils.toByteArray(Context.getAssets().open("man_m1_21.gif"));
            gifFromAssets08.setBytes(bytes08);
            gifFromAssets08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifFromAssets09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            final byte[] bytes09 = IOUtils.toByteArray(Context.getAssets().open("barra_m1_13.gif"));
            gifFromAssets09.setBytes(bytes09);
            gifFromAssets09.startAnimation();
        } catch (IOException e) {
        }

        // Every seconds label gets the same literal text "35", set as a string rather than
        // computed from a duration.
        TextView text01 = (TextView) dialog.findViewById(R.id.secs01);
        text01.setText("35");

        TextView text02 = (TextView) dialog.findViewById(R.id.secs02);
        text02.setText("35");

        TextView text03 = (TextView) dialog.findViewById(R.id.secs03);
        text03.setText("35");

        TextView text04 = (TextView) dialog.findViewById(R.id.secs04);
        text04.setText("35");

        TextView text05 = (TextView) dialog.findViewById(R.id.secs05);
        text05.setText("35");

        TextView text06 = (TextView) dialog.findViewById(R.id.secs06);
        text06.setText("35");

        TextView text07 = (TextView) dialog.findViewById(R.id.secs07);
        text07.setText("35");

        TextView text08 = (TextView) dialog.findViewById(R.id.secs08);
        text08.setText("35");

        TextView text09 = (TextView) dialog.findViewById(R.id.secs09);
        text09.setText("35");

        // The dialog is shown only after every row has been filled, so it appears complete.
        dialog.show();
    }
}
