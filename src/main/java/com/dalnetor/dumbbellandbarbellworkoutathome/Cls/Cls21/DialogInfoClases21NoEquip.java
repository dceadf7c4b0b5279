/*
 * Builds and shows, from its constructor alone, a cancelable dialog with no title and a
 * transparent window background that lists fifteen rows. Each row gets a string resource in
 * text01–text15, an animated GIF read from an asset into gif01–gif15, and the text "40" in
 * secs01–secs15. Callers only construct it with a Context; P10 does this after pausing its own
 * timer. Each GIF load has its own try block, so a failed asset read leaves only that row without
 * animation while the other rows still load. The close image dismisses the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21;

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
 * Holds no fields: once the constructor returns, the dialog lives on through its own listeners and
 * the instance itself is not needed.
 */
public class DialogInfoClases21NoEquip {

    /**
     * The context serves both as the dialog's owner and as the source of the AssetManager for the
     * GIF files; P10 passes its activity here.
     */
    public DialogInfoClases21NoEquip(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds the content, or Android
        // throws, so this line has to stay above the layout call.
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent background removes the default window frame so only the shapes drawn by
        // the layout are visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Views are looked up on the dialog, not on an activity, because they live in the dialog's
        // own layout; each cast relies on the view type declared there.
        ImageView buttoncerrar = (ImageView)  dialog.findViewById(R.id.buttonCerrar);
        buttoncerrar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final local dialog, which is why it is declared final.
                dialog.dismiss ();
            }
        });

        TextView text0;
        // One TextView variable is reused for every row; row N's string pairs with the GIF of the
        // same name further down, for example text04 gets z12 and gif04 loads z12.gif, so row
        // numbers and resource numbers do not line up.
        text0 = (TextView) dialog.findViewById(R.id.text01);
        text0.setText(R.string.z08);
        text0 = (TextView) dialog.findViewById(R.id.text02);
        text0.setText(R.string.z09);
        text0 = (TextView) dialog.findViewById(R.id.text03);
        text0.setText(R.string.z10);

        text0 = (TextView) dialog.findViewById(R.id.text04);
        text0.setText(R.string.z12);
        text0 = (TextView) dialog.findViewById(R.id.text05);
        text0.setText(R.string.z13);
        text0 = (TextView) dialog.findViewById(R.id.text06);
        text0.setText(R.string.z14);

        text0 = (TextView) dialog.findViewById(R.id.text07);
        text0.setText(R.string.z16);

        text0 = (TextView) dialog.findViewById(R.id.text08);
        text0.setText(R.string.z20);

        text0 = (TextView) dialog.findViewById(R.id.text09);
        text0.setText(R.string.z24);
        text0 = (TextView) dialog.findViewById(R.id.text10);
        text0.setText(R.string.z25);

        text0 = (TextView) dialog.findViewById(R.id.text11);
        text0.setText(R.string.z26);
        text0 = (TextView) dialog.findViewById(R.id.text12);
        text0.setText(R.string.z27);

        text0 = (TextView) dialog.findViewById(R.id.text13);
        text0.setText(R.string.z29);
        text0 = (TextView) dialog.findViewById(R.id.text14);
        text0.setText(R.string.z30);
        text0 = (TextView) dialog.findViewById(R.id.text15);
        text0.setText(R.string.z31);


        GifImageView gifImageView01;
        // The cast relies on gif01 being declared as a GifImageView in the dialog layout.
        gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try
        {
            // IOUtils reads the whole asset into memory as one byte array, because GifImageView
            // takes its frames from setBytes rather than from a stream.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifImageView01.setBytes(bytes01);
            // Animation starts only after setBytes has succeeded; if open or the read throws, this
            // line is skipped.
            gifImageView01.startAnimation();
        }
        catch (IOException ignored){}

        // Same read-set-start pattern as the first row, repeated once per row with its own try
        // block so that failures stay independent.
        GifImageView gifImageView02;
        gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try
        {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z09.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView03;
        gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try
        {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z10.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView04;
        gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try
        {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView05;
        gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try
        {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z13.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView06;
        gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try
        {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z14.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView07;
        gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try
        {
            // Row 7 pairs text07's string with z16.gif, keeping the same string/asset pairing as
            // above.
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z16.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView08;
        gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try
        {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z20.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView09;
        gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try
        {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z24.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView10;
        gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try
        {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z25.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView11;
        gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try
        {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z26.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView12;
        gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try
        {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z27.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView13;
        gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try
        {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z29.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView14;
        gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try
        {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z30.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        }
        catch (IOException ignored){}

        GifImageView gifImageView15;
        gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try
        {
            // Last of the fifteen GIF rows, paired with text15's string.
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z31.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        }
        catch (IOException ignored){}

        // A separate TextView variable for the seconds column, reused across all fifteen rows.
        TextView textView;

        // Every row gets the same literal "40"; nothing here computes it from the GIF or string of
        // that row.
        textView = (TextView) dialog.findViewById(R.id.secs01);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs02);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs03);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs04);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs05);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs06);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs07);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs08);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs09);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs10);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs11);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs12);
        textView.setText("40");

        textView = (TextView) dialog.findViewById(R.id.secs13);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs14);
        textView.setText("40");
        textView = (TextView) dialog.findViewById(R.id.secs15);
        textView.setText("40");

        // Shown only after every row is filled, so the dialog first appears complete.
        dialog.show();

    }
}
