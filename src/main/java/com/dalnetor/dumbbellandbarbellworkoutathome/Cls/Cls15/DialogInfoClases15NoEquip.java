/*
 * Builds and shows a modal dialog listing fifteen exercise rows, each with a name, an animated GIF
 * and a duration label. All of it happens in the constructor: it sets up the window, wires the
 * close icon to dismiss, looks up the text, GIF and seconds views by id, fills each row and then
 * shows the dialog. Row n pairs text n with gif n and secs n. The string resource and the asset
 * file share a name, so row 1 shows R.string.z03 beside z03.gif. Callers keep no reference and use
 * it only for the side effect of "new".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15;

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

import static android.graphics.Color.TRANSPARENT;

/**
 * Has no fields, so all state lives in the local Dialog and its listeners and each construction
 * gives an independent dialog.
 */
public class DialogInfoClases15NoEquip {

    /**
     * The context must be able to host a dialog window and supply the asset manager that every GIF
     * below is read from; P10 passes itself.
     */
    public DialogInfoClases15NoEquip(Context actividad) {

        final Dialog dialog = new Dialog (actividad);

        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // Replaces the default window background with a transparent one, so only what the layout
        // itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The close icon is the only view given a listener here; the dialog is a final local so
        // the anonymous listener can dismiss it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });





        // Each id must exist in cuadro_dialogo_clases_no_equip; a missing one gives null, and the
        // matching setText below would then throw.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);



        // This order fixes the row order, and each GIF below uses the asset with the same name as
        // its row's string; rows 3 and 15 both use z38, in the text and in the GIF.
        text01.setText(R.string.z03);
        text02.setText(R.string.z33);
        text03.setText(R.string.z38);
        text04.setText(R.string.z39);
        text05.setText(R.string.z43);
        text06.setText(R.string.z49);
        text07.setText(R.string.z52);
        text08.setText(R.string.z55);
        text09.setText(R.string.z64);
        text10.setText(R.string.z65);
        text11.setText(R.string.z74);
        text12.setText(R.string.z78);
        text13.setText(R.string.z83);
        text14.setText(R.string.z32);
        text15.setText(R.string.z38);


        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // Reads the whole asset into memory and hands the bytes to the view. Each row has its
            // own try block, so an IOException for one file leaves only that row without animation
            // and the later rows still load.
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z03.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z64.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z65.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z74.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z78.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z83.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z32.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(actividad.getAssets().open("z38.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // The seconds labels follow the same 01 to 15 numbering as the text and GIF views, so row
        // n's duration sits beside row n's name.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);


        // Every row shows the literal "40", the same value P10 parses into its countdown length,
        // so the listed durations match the 40 second timer.
        secs01.setText("40");
        secs02.setText("40");
        secs03.setText("40");
        secs04.setText("40");
        secs05.setText("40");
        secs06.setText("40");
        secs07.setText("40");
        secs08.setText("40");
        secs09.setText("40");
        secs10.setText("40");
        secs11.setText("40");
        secs12.setText("40");
        secs13.setText("40");
        secs14.setText("40");
        secs15.setText("40");


        // Called only after every row is filled, so the dialog never appears with empty rows.
        dialog.show();

    }

}
