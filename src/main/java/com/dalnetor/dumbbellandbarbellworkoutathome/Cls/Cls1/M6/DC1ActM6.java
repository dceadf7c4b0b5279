/*
 * Builds and immediately shows a modal dialog listing fifteen exercise rows, each made of a label
 * from a string resource, an animated GIF read from the app's assets, and a fixed seconds label.
 * All work happens in the constructor, so a caller such as P10 just writes new DC1ActM6(context)
 * and keeps no reference; the dialog itself holds the views and the close listener. Row n pairs
 * textNN, gifNN and secsNN, and a row's string resource and asset file share the same base name,
 * for example R.string.z02 with z02.gif.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6;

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

/**
 * Holds no fields; an instance exists only for the side effect of its constructor building and
 * showing the dialog.
 */
public class DC1ActM6 {

    /**
     * The context must be able to host a dialog window and supply assets; P10 passes itself.
     * Nothing is returned or stored, so once shown the dialog is reachable only through its own
     * views.
     */
    public DC1ActM6(Context context) {
        final Dialog dialog = new Dialog (context);

        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close image wired below.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
        // The layout must contain buttonCerrar, text01 to text15, gif01 to gif15 and secs01 to
        // secs15; an id missing from it makes findViewById return null and the matching setText,
        // setBytes or listener call throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing is the only action and the caller's paused state is left alone, so in P10 the
        // countdown stays stopped until its own continue button is pressed.
        buttonCerrar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                dialog.dismiss ();
            }
        });

        // Labels are set by resource id, so the text follows the device locale. The order z02,
        // z03, z08, z15, z22, z34, z59, z88, z89, z91, z93, z56, z38, z101, z105 is not sorted,
        // and the GIF rows below repeat it, so keeping rows paired means editing both lists
        // together.
        TextView text01 =  (TextView) dialog.findViewById(R.id.text01);
        text01.setText (R.string.z02);

        TextView text02 =  (TextView) dialog.findViewById(R.id.text02);
        text02.setText (R.string.z03);

        TextView text03 =  (TextView) dialog.findViewById(R.id.text03);
        text03.setText (R.string.z08);

        TextView text04 =  (TextView) dialog.findViewById(R.id.text04);
        text04.setText (R.string.z15);

        TextView text05 =  (TextView) dialog.findViewById(R.id.text05);
        text05.setText (R.string.z22);

        TextView text06 =  (TextView) dialog.findViewById(R.id.text06);
        text06.setText (R.string.z34);

        TextView text07 =  (TextView) dialog.findViewById(R.id.text07);
        text07.setText (R.string.z59);

        TextView text08 =  (TextView) dialog.findViewById(R.id.text08);
        text08.setText (R.string.z88);

        // Rows nine and ten use z89 and z91, the same resources P10 reads into ejercicio0Name and
        // ejercicioName.
        TextView text09 =  (TextView) dialog.findViewById(R.id.text09);
        text09.setText (R.string.z89);

        TextView text10 =  (TextView) dialog.findViewById(R.id.text10);
        text10.setText (R.string.z91);

        TextView text11 =  (TextView) dialog.findViewById(R.id.text11);
        text11.setText (R.string.z93);

        TextView text12 =  (TextView) dialog.findViewById(R.id.text12);
        text12.setText (R.string.z56);

        TextView text13 =  (TextView) dialog.findViewById(R.id.text13);
        text13.setText (R.string.z38);

        TextView text14 =  (TextView) dialog.findViewById(R.id.text14);
        text14.setText (R.string.z101);

        TextView text15 =  (TextView) dialog.findViewById(R.id.text15);
        text15.setText (R.string.z105);

        // Each GIF row opens the asset by file name, reads the whole file into a byte array with
        // IOUtils, hands the bytes to the view and starts its animation. An IOException from a
        // missing or unreadable asset is caught and ignored, so that row shows no animation while
        // the remaining rows and the dialog still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("z02.gif");
            // setBytes takes the complete encoded GIF as a byte array, so each file is read fully
            // into memory before display; larger files cost proportionally more memory per row.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z34.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z59.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z88.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z89.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z91.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z93.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z56.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z101.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }
        // Same load-and-start sequence as the rows above; this fifteenth row completes the set of
        // ids the layout has to provide.
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z105.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the literal "40". P10 hard-codes its own 40-second duration separately
        // through Integer.parseInt("40"), so changing the exercise length means editing both
        // places; nothing links these labels to the timer.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show() comes last so the dialog appears only after all labels and GIF bytes are in
        // place; since the asset reads above run synchronously, it opens only once all fifteen
        // files have been read or have failed.
        dialog.show ();
    }
}
