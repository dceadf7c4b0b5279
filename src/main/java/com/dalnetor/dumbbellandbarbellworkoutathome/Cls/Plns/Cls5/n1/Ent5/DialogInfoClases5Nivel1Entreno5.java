/*
 * Builds and immediately shows a borderless dialog listing fifteen exercises. Each row gets a name
 * from string resources, an animated GIF read from assets and a fixed "40" seconds label. All the
 * work happens in the constructor, so creating an instance is enough to display the dialog, and
 * the caller keeps no reference to it. Row i uses the views text<i>, gif<i> and secs<i> from the
 * layout. The GIF asset has the same key as the row's string, so z64 is both row 10's text and
 * z64.gif.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5;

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

public class DialogInfoClases5Nivel1Entreno5 {

    /**
     * The context must be able to host a dialog window and supply assets; P10 passes itself. The
     * caller never calls show(), because the last step here does it.
     */
    public DialogInfoClases5Nivel1Entreno5(Context context){

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView below, because window
        // features can't be changed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key or a tap outside close the dialog, as well as the
        // close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Views are looked up only after setContentView, since before that the dialog holds none
        // of this layout's views.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);



        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing only hides this dialog and leaves the caller's paused state alone, so
                // in P10 the timer stays stopped until its resume button is pressed.
                dialog.dismiss();

            }
        });


        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);

        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z64);

        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z33);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z55);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z49);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z43);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z75);


        // Each GIF is read fully into memory from assets and handed to its view as bytes, and then
        // its animation is started; the same sequence repeats for all fifteen rows.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);

        try {
            // If the asset is missing or unreadable, the IOException is caught and ignored. That
            // row's GIF view stays empty while the rest of the dialog still loads.
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(decode);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(decode);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(decode);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(decode);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(decode);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(decode);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(decode);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(decode);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(decode);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);

        try {
            // Row 10 is z64, the exercise that P10 runs, and P10 also tints the tenth step icon to
            // match.
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(decode);
            gif10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif11.setBytes(decode);
            gif11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif12.setBytes(decode);
            gif12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif13.setBytes(decode);
            gif13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif14.setBytes(decode);
            gif14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);

        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif15.setBytes(decode);
            gif15.startAnimation();
        } catch (IOException e) {
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("40");



        // show() comes last so that every row, including the literal "40" duration labels, is
        // filled before the dialog appears. That "40" is independent of the 60-second timer P10
        // runs.
        dialog.show();

    }
}
