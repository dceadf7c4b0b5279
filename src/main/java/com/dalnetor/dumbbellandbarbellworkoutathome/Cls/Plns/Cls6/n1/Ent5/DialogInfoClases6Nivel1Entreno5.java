/*
 * Builds and shows, entirely inside its constructor, a dialog listing the routine's fifteen
 * exercises. Each row gets a name from a string resource, an animated GIF read from the app's
 * assets and a seconds label. Rows are paired by number, so textNN, gifNN and secsNN describe one
 * exercise, and the string and the asset share a stem (row 1 uses z11 and z11.gif). P10 creates it
 * from its info button after setting its pause flag. No reference to the instance is kept, so the
 * Dialog lives on through its own listeners until dismissed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5;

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
 * Has no fields and no methods. Creating an instance is the whole API, and the Dialog it builds is
 * reachable only from its close icon and the back key.
 */
public class DialogInfoClases6Nivel1Entreno5 {

    public DialogInfoClases6Nivel1Entreno5(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Without a title bar and with a transparent window background, only what
        // cuadro_dialogo_clases_no_equip draws is visible. Because the dialog is cancelable, the
        // back key closes it as well as buttonCerrar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The order here fixes the list: row 9 is z32 and row 10 is z64. These are the same two
        // strings P10 uses for the name its left button announces and for the exercise it shows.
        TextView txt1 = dialog.findViewById(R.id.text01);
        txt1.setText(R.string.z11);
        TextView txt2 = dialog.findViewById(R.id.text02);
        txt2.setText(R.string.z15);
        TextView txt3 = dialog.findViewById(R.id.text03);
        txt3.setText(R.string.z78);
        TextView txt4 = dialog.findViewById(R.id.text04);
        txt4.setText(R.string.z01);
        TextView txt5 = dialog.findViewById(R.id.text05);
        txt5.setText(R.string.z38);
        TextView txt6 = dialog.findViewById(R.id.text06);
        txt6.setText(R.string.z73);
        TextView txt7 = dialog.findViewById(R.id.text07);
        txt7.setText(R.string.z102);
        TextView txt8 = dialog.findViewById(R.id.text08);
        txt8.setText(R.string.z37);
        TextView txt9 = dialog.findViewById(R.id.text09);
        txt9.setText(R.string.z32);
        TextView txt10 = dialog.findViewById(R.id.text10);
        txt10.setText(R.string.z64);
        TextView txt11 = dialog.findViewById(R.id.text11);
        txt11.setText(R.string.z33);
        TextView txt12 = dialog.findViewById(R.id.text12);
        txt12.setText(R.string.z55);
        TextView txt13 = dialog.findViewById(R.id.text13);
        txt13.setText(R.string.z49);
        TextView txt14 = dialog.findViewById(R.id.text14);
        txt14.setText(R.string.z43);
        TextView txt15 = dialog.findViewById(R.id.text15);
        txt15.setText(R.string.z75);

        // Each GIF is read fully into memory as a byte array before the view gets it. If an asset
        // cannot be opened or read, that row's setBytes and startAnimation are skipped and the
        // remaining rows still load.
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            // For example, toByteArray drains the whole z11.gif stream, setBytes hands those bytes
            // to the view, and startAnimation begins playback only after the bytes are in place.
            gifImageView1.setBytes(IOUtils.toByteArray(context.getAssets().open("z11.gif")));
            gifImageView1.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            gifImageView2.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            gifImageView2.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            gifImageView3.setBytes(IOUtils.toByteArray(context.getAssets().open("z78.gif")));
            gifImageView3.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            gifImageView4.setBytes(IOUtils.toByteArray(context.getAssets().open("z01.gif")));
            gifImageView4.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            gifImageView5.setBytes(IOUtils.toByteArray(context.getAssets().open("z38.gif")));
            gifImageView5.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            gifImageView6.setBytes(IOUtils.toByteArray(context.getAssets().open("z73.gif")));
            gifImageView6.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            gifImageView7.setBytes(IOUtils.toByteArray(context.getAssets().open("z102.gif")));
            gifImageView7.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            gifImageView8.setBytes(IOUtils.toByteArray(context.getAssets().open("z37.gif")));
            gifImageView8.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            gifImageView9.setBytes(IOUtils.toByteArray(context.getAssets().open("z32.gif")));
            gifImageView9.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            gifImageView10.setBytes(IOUtils.toByteArray(context.getAssets().open("z64.gif")));
            gifImageView10.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            gifImageView11.setBytes(IOUtils.toByteArray(context.getAssets().open("z33.gif")));
            gifImageView11.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            gifImageView12.setBytes(IOUtils.toByteArray(context.getAssets().open("z55.gif")));
            gifImageView12.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            gifImageView13.setBytes(IOUtils.toByteArray(context.getAssets().open("z49.gif")));
            gifImageView13.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            gifImageView14.setBytes(IOUtils.toByteArray(context.getAssets().open("z43.gif")));
            gifImageView14.startAnimation();
        } catch (IOException e) {}
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            gifImageView15.setBytes(IOUtils.toByteArray(context.getAssets().open("z75.gif")));
            gifImageView15.startAnimation();
        } catch (IOException e) {}

        // Every row gets the same literal text "40". It is not read from a resource or from P10's
        // duration, which is 60.
        TextView secs1 = dialog.findViewById(R.id.secs01);
        secs1.setText("40");
        TextView secs2 = dialog.findViewById(R.id.secs02);
        secs2.setText("40");
        TextView secs3 = dialog.findViewById(R.id.secs03);
        secs3.setText("40");
        TextView secs4 = dialog.findViewById(R.id.secs04);
        secs4.setText("40");
        TextView secs5 = dialog.findViewById(R.id.secs05);
        secs5.setText("40");
        TextView secs6 = dialog.findViewById(R.id.secs06);
        secs6.setText("40");
        TextView secs7 = dialog.findViewById(R.id.secs07);
        secs7.setText("40");
        TextView secs8 = dialog.findViewById(R.id.secs08);
        secs8.setText("40");
        TextView secs9 = dialog.findViewById(R.id.secs09);
        secs9.setText("40");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("40");
        // show() comes last, so the dialog appears with every row already filled and every GIF
        // already started.
        dialog.show();
    }
}
