/*
 * Builds and shows a no-title dialog with a transparent background that lists fifteen rows, each
 * row getting a string resource, a looping GIF read from the app assets, and the fixed text "45".
 * The asset file for every row has the same name as that row's string resource (row 1 is
 * R.string.z11 with "z11.gif"), so changing one without the other breaks the pairing. Creating an
 * instance is what displays the dialog; the object keeps no fields and callers keep no reference
 * to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5;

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
 * Holds no state: all work happens in the constructor, and the dialog lives on only through the
 * window it shows.
 */
public class DialogInfoClases5Nivel2Entreno5 {

    /**
     * The context must be able to host a dialog window and supply the assets, so callers pass
     * their activity (P10 passes itself).
     */
    public DialogInfoClases5Nivel2Entreno5(Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the rounded or shaped layout show without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain text01 to text15, gif01 to gif15, secs01 to secs15 and
        // buttonCerrar; a missing id makes its findViewById return null and the following call
        // throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses; because the dialog is cancelable, back and outside taps
        // also close it.
        ImageView close = dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The row order here is the order of the workout list; P10's current and previous names
        // (z64 and z32) are rows 10 and 9.
        TextView ejercicio01 = dialog.findViewById(R.id.text01);
        ejercicio01.setText(R.string.z11);
        TextView ejercicio02 = dialog.findViewById(R.id.text02);
        ejercicio02.setText(R.string.z15);
        TextView ejercicio03 = dialog.findViewById(R.id.text03);
        ejercicio03.setText(R.string.z78);
        TextView ejercicio04 = dialog.findViewById(R.id.text04);
        ejercicio04.setText(R.string.z01);
        TextView ejercicio05 = dialog.findViewById(R.id.text05);
        ejercicio05.setText(R.string.z38);
        TextView ejercicio06 = dialog.findViewById(R.id.text06);
        ejercicio06.setText(R.string.z73);
        TextView ejercicio07 = dialog.findViewById(R.id.text07);
        ejercicio07.setText(R.string.z102);
        TextView ejercicio08 = dialog.findViewById(R.id.text08);
        ejercicio08.setText(R.string.z37);
        TextView ejercicio09 = dialog.findViewById(R.id.text09);
        ejercicio09.setText(R.string.z32);
        TextView ejercicio10 = dialog.findViewById(R.id.text10);
        ejercicio10.setText(R.string.z64);
        TextView ejercicio11 = dialog.findViewById(R.id.text11);
        ejercicio11.setText(R.string.z33);
        TextView ejercicio12 = dialog.findViewById(R.id.text12);
        ejercicio12.setText(R.string.z55);
        TextView ejercicio13 = dialog.findViewById(R.id.text13);
        ejercicio13.setText(R.string.z49);
        TextView ejercicio14 = dialog.findViewById(R.id.text14);
        ejercicio14.setText(R.string.z43);
        TextView ejercicio15 = dialog.findViewById(R.id.text15);
        ejercicio15.setText(R.string.z75);



        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // it looping; the fifteen blocks differ only in view id and file name.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        // If the asset is missing or unreadable the IOException is swallowed, so that row just
        // shows an empty GIF view and the remaining rows still load.
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView2.setBytes(gifBytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView3.setBytes(gifBytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView4.setBytes(gifBytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView5.setBytes(gifBytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView6.setBytes(gifBytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView7.setBytes(gifBytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView8.setBytes(gifBytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView9.setBytes(gifBytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(gifBytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView11.setBytes(gifBytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView12.setBytes(gifBytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView13.setBytes(gifBytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView14.setBytes(gifBytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView15.setBytes(gifBytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every one of the fifteen secs views receives the same literal "45", independent of the
        // 55 used by P10's own countdown.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("45");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("45");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("45");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("45");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("45");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("45");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("45");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("45");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("45");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("45");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("45");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("45");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("45");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("45");
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("45");



        // show it
        dialog.show();

    }


}
