/*
 * Builds and immediately shows a dialog that lists fifteen exercises. Each row gets a string
 * resource, an animated GIF read from assets under the same name, and a fixed "35" seconds label.
 * All work happens in the constructor, so a caller such as P10 just writes new
 * DialogInfoClases6Nivel1Entreno22(context) and keeps no reference. The dialog stays open until
 * its close icon or the back key dismisses it. Rows are matched only by position: text01, gif01
 * and secs01 form row 1, up to row 15, so adding or reordering an exercise means editing all three
 * blocks in step.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22;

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
 * Holds no fields; the constructor is the whole behaviour, and the created object is not used
 * after it returns.
 */
public class DialogInfoClases6Nivel1Entreno22 {

    /**
     * context must be able to host a window (P10 passes itself) and must reach the assets holding
     * the GIF files. The layout cuadro_dialogo_clases_no_equip must contain every id looked up
     * below; otherwise findViewById returns null and the next call on that view throws.
     */
    public DialogInfoClases6Nivel1Entreno22 (final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar is removed before setContentView because Android requires window features
        // to be requested before content is added, and throws otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        ImageView imageView=(ImageView) dialog.findViewById(R.id.buttonCerrar);
                // The close icon dismisses the dialog. Because setCancelable(true) was set above,
                // the back key closes it as well.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        //text
        TextView textView01=(TextView)dialog.findViewById(R.id.text01);
        // Row 1 text. The same name z63 is used for the asset z63.gif in gif01, so each row's
        // title and animation stay paired only through this naming and the shared index.
        textView01.setText(R.string.z63);

        TextView textView02=(TextView)dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z28);

        TextView textView03=(TextView)dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z37);

        TextView textView04=(TextView)dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z39);

        TextView textView05=(TextView)dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z43);

        TextView textView06=(TextView)dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z49);

        TextView textView07=(TextView)dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z55);

        TextView textView08=(TextView)dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z62);

        TextView textView09=(TextView)dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z70);

        TextView textView10=(TextView)dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z78);

        TextView textView11=(TextView)dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z88);

        TextView textView12=(TextView)dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z93);

        TextView textView13=(TextView)dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z95);

        TextView textView14=(TextView)dialog.findViewById(R.id.text14);
        // Rows 14 and 15 use z76 and z77 after z95. The gif blocks below repeat that same order,
        // so any change must keep the text, gif and seconds lists aligned.
        textView14.setText(R.string.z76);

        TextView textView15=(TextView)dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z77);

        //gif

        GifImageView gifImageView01 = (GifImageView)dialog.findViewById(R.id.gif01);
        // Each GIF is read whole into memory with IOUtils.toByteArray and handed to GifImageView,
        // which animates it. If the asset cannot be opened, the IOException is caught with no
        // action: that row shows no animation and the rest of the dialog still builds.
        try {
            byte[] gifBytes01 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView01.setBytes(gifBytes01);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] gifBytes02 = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView02.setBytes(gifBytes02);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] gifBytes03 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView03.setBytes(gifBytes03);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] gifBytes04 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView04.setBytes(gifBytes04);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] gifBytes05 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView05.setBytes(gifBytes05);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] gifBytes06 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView06.setBytes(gifBytes06);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] gifBytes07 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView07.setBytes(gifBytes07);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] gifBytes08 = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gifImageView08.setBytes(gifBytes08);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = (GifImageView)dialog.findViewById(R.id.gif09);
        try {
            byte[] gifBytes09 = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gifImageView09.setBytes(gifBytes09);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView10 = (GifImageView)dialog.findViewById(R.id.gif10);
        try {
            // Row 10, z78, is the exercise that P10 shows as its current one, since its
            // ejercicioName and ejercicioGif come from the same z78 names.
            byte[] gifBytes10 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView10.setBytes(gifBytes10);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView11 = (GifImageView)dialog.findViewById(R.id.gif11);
        try {
            byte[] gifBytes11 = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gifImageView11.setBytes(gifBytes11);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView12 = (GifImageView)dialog.findViewById(R.id.gif12);
        try {
            byte[] gifBytes12 = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifImageView12.setBytes(gifBytes12);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView13 = (GifImageView)dialog.findViewById(R.id.gif13);
        try {
            byte[] gifBytes13 = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gifImageView13.setBytes(gifBytes13);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView14 = (GifImageView)dialog.findViewById(R.id.gif14);
        try {
            byte[] gifBytes14 = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gifImageView14.setBytes(gifBytes14);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView15 = (GifImageView)dialog.findViewById(R.id.gif15);
        try {
            byte[] gifBytes15 = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gifImageView15.setBytes(gifBytes15);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // seconds
        TextView secs01=(TextView)dialog.findViewById(R.id.secs01);
        // Every row gets the literal text "35". The value is only displayed here and is not linked
        // to the 40-second countdown that P10 runs.
        secs01.setText("35");

        TextView secs02=(TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03=(TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04=(TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05=(TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06=(TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07=(TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08=(TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09=(TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10=(TextView)dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        TextView secs11=(TextView)dialog.findViewById(R.id.secs11);
        secs11.setText("35");

        TextView secs12=(TextView)dialog.findViewById(R.id.secs12);
        secs12.setText("35");

        TextView secs13=(TextView)dialog.findViewById(R.id.secs13);
        secs13.setText("35");

        TextView secs14=(TextView)dialog.findViewById(R.id.secs14);
        secs14.setText("35");

        TextView secs15=(TextView)dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // show() comes last so the dialog appears only after all rows are filled. Nothing stores
        // the Dialog, so the open window can be reached only through its own close icon or the
        // back key.
        dialog.show();
    }
}
