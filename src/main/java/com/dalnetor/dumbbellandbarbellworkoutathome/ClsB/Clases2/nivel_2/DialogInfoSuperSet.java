/*
 * Shows a one-off dialog describing the eight exercises of a superset routine, with each row's
 * name, an animated GIF and a fixed "35" in its seconds field. Creating an instance does all the
 * work: the constructor builds the dialog, fills each numbered row from a matching string resource
 * and asset file, and shows it. The object keeps no state, so callers can drop the reference right
 * away. The dialog closes through its close icon or, because it is cancelable, the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2;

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

public class DialogInfoSuperSet {


    /**
     * The context must be able to host a dialog window, which in practice means an Activity; it
     * also supplies the asset manager used to read the GIF files.
     */
    public DialogInfoSuperSet(Context context) {


        final Dialog dialog = new Dialog(context);
        // No title is requested and the window background is set to transparent before the layout
        // is attached, so only the layout's own drawing is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);


        // The close icon only dismisses the dialog. The dialog does not resume anything in the
        // caller, so a caller that paused its own work must resume it separately.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Rows are matched by suffix: text0N, gif0N and secs0N all describe exercise N. Each
        // string resource here must name the same exercise as the asset opened for that slot
        // below.
        TextView nombre01 = (TextView) dialog.findViewById(R.id.text01);
        nombre01.setText(R.string.man_m2_2);
        TextView nombre02 = (TextView) dialog.findViewById(R.id.text02);
        nombre02.setText(R.string.barra_m2_8);
        TextView nombre03 = (TextView) dialog.findViewById(R.id.text03);
        nombre03.setText(R.string.man_m2_9);
        TextView nombre04 = (TextView) dialog.findViewById(R.id.text04);
        nombre04.setText(R.string.man_m2_9);
        TextView nombre05 = (TextView) dialog.findViewById(R.id.text05);
        nombre05.setText(R.string.barra_m2_15);
        TextView nombre06 = (TextView) dialog.findViewById(R.id.text06);
        nombre06.setText(R.string.man_m2_1);
        TextView nombre07 = (TextView) dialog.findViewById(R.id.text07);
        nombre07.setText(R.string.man_m2_5);
        TextView nombre08 = (TextView) dialog.findViewById(R.id.text08);
        nombre08.setText(R.string.barra_m2_4);



        // Each GIF is read fully into memory from the app assets and handed to the view as bytes.
        // If an asset cannot be opened or read, the IOException is caught and that row simply
        // shows no animation, while the other rows still load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream01 = context.getAssets().open("man_m2_2.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = context.getAssets().open("barra_m2_8.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = context.getAssets().open("man_m2_9.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        // Slots 3 and 4 both use man_m2_9, matching their two identical text rows above.
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = context.getAssets().open("man_m2_9.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = context.getAssets().open("barra_m2_15.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = context.getAssets().open("man_m2_1.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = context.getAssets().open("man_m2_5.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = context.getAssets().open("barra_m2_4.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }


        // Every seconds field gets the same literal "35", set as plain text rather than from a
        // resource.
        TextView tv01 = (TextView) dialog.findViewById(R.id.secs01);
        tv01.setText("35");

        TextView tv02 = (TextView) dialog.findViewById(R.id.secs02);
        tv02.setText("35");

        TextView tv03 = (TextView) dialog.findViewById(R.id.secs03);
        tv03.setText("35");

        TextView tv04 = (TextView) dialog.findViewById(R.id.secs04);
        tv04.setText("35");

        TextView tv05 = (TextView) dialog.findViewById(R.id.secs05);
        tv05.setText("35");

        TextView tv06 = (TextView) dialog.findViewById(R.id.secs06);
        tv06.setText("35");

        TextView tv07 = (TextView) dialog.findViewById(R.id.secs07);
        tv07.setText("35");

        TextView tv08 = (TextView) dialog.findViewById(R.id.secs08);
        tv08.setText("35");


        // The dialog is shown only after all rows are filled, so the user never sees empty rows.
        dialog.show();



    }



}
