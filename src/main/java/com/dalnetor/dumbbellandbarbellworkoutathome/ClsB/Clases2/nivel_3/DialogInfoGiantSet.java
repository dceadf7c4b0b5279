/*
 * Builds and shows a modal dialog that lists the nine exercises of a giant set, one row per
 * exercise, each with a text from a string resource, an animated GIF read from the app's assets
 * and the same seconds label. All the work happens in the constructor, which fills every row
 * before it shows the dialog, so a caller only has to construct it with a Context that can host a
 * dialog (Pause_10 passes itself). The close image dismisses it, and since the dialog is
 * cancelable the back key also closes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps no fields and has no methods; constructing an instance is the whole use, and the object
 * itself is not needed afterwards.
 */
public class DialogInfoGiantSet {

    public DialogInfoGiantSet(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, so this call has to stay above
        // it or Android throws at runtime.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background drops the default dialog frame so only the layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // Views are looked up on the dialog, not on an activity, because they live in the dialog's
        // inflated layout; each id must exist there or the later calls fail.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        // Rows pair by index: textNN, gifNN and secsNN describe the same exercise. Rows 4 and 5
        // share one string and GIF, and so do rows 8 and 9, so the set repeats those exercises.
        TextView textView1 = (TextView) dialog.findViewById(R.id.text01);
        TextView textView2 = (TextView) dialog.findViewById(R.id.text02);
        TextView textView3 = (TextView) dialog.findViewById(R.id.text03);
        TextView textView4 = (TextView) dialog.findViewById(R.id.text04);
        TextView textView5 = (TextView) dialog.findViewById(R.id.text05);
        TextView textView6 = (TextView) dialog.findViewById(R.id.text06);
        TextView textView7 = (TextView) dialog.findViewById(R.id.text07);
        TextView textView8 = (TextView) dialog.findViewById(R.id.text08);
        TextView textView9 = (TextView) dialog.findViewById(R.id.text09);

        textView1.setText(R.string.man_m2_1);
        textView2.setText(R.string.barra_m2_2);
        textView3.setText(R.string.man_m2_3);
        textView4.setText(R.string.man_m2_4);
        textView5.setText(R.string.man_m2_4);
        textView6.setText(R.string.barra_m2_10);
        textView7.setText(R.string.barra_m2_14);
        textView8.setText(R.string.man_m2_8);
        textView9.setText(R.string.man_m2_8);

        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);

        // Each GIF is read whole into a byte array and handed to the GifImageView to decode and
        // animate. Each row has its own try, so a missing asset leaves only that row's image empty
        // while the others still load.
        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_1.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);

        try {
            InputStream inputStream1 = context.getAssets().open("barra_m2_2.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView2.setBytes(bytes1);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);

        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_3.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView3.setBytes(bytes1);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);

        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_4.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView4.setBytes(bytes1);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);

        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_4.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView5.setBytes(bytes1);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);

        try {
            InputStream inputStream1 = context.getAssets().open("barra_m2_10.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView6.setBytes(bytes1);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);

        try {
            InputStream inputStream1 = context.getAssets().open("barra_m2_14.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView7.setBytes(bytes1);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);

        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_8.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView8.setBytes(bytes1);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);

        try {
            InputStream inputStream1 = context.getAssets().open("man_m2_8.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView9.setBytes(bytes1);
            gifImageView9.startAnimation();
        } catch (IOException ex) {
        }

        // One text value is shared by all nine seconds labels; it is shown as is and never parsed.
        String secs = "35";

        TextView textView10 = (TextView) dialog.findViewById(R.id.secs01);
        TextView textView11 = (TextView) dialog.findViewById(R.id.secs02);
        TextView textView12 = (TextView) dialog.findViewById(R.id.secs03);
        TextView textView13 = (TextView) dialog.findViewById(R.id.secs04);
        TextView textView14 = (TextView) dialog.findViewById(R.id.secs05);
        TextView textView15 = (TextView) dialog.findViewById(R.id.secs06);
        TextView textView16 = (TextView) dialog.findViewById(R.id.secs07);
        TextView textView17 = (TextView) dialog.findViewById(R.id.secs08);
        TextView textView18 = (TextView) dialog.findViewById(R.id.secs09);
        textView10.setText(secs);
        textView11.setText(secs);
        textView12.setText(secs);
        textView13.setText(secs);
        textView14.setText(secs);
        textView15.setText(secs);
        textView16.setText(secs);
        textView17.setText(secs);
        textView18.setText(secs);

        // Showing comes last, so the dialog appears with every text, GIF and label already set.
        dialog.show();

    }

}
