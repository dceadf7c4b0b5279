/*
 * Builds and shows a dialog that lists fifteen exercises, each row pairing a string resource label
 * with an animated GIF read from the app's assets and a fixed "45" seconds text. All the work
 * happens in the constructor: creating an instance inflates the layout, fills every row and shows
 * the dialog at once, so a caller need not keep the reference. The close icon dismisses it, and
 * because it is cancelable the back key does too. The GIFs are started before show(), so they are
 * already running when the dialog appears.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6;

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
 * Has no fields or other methods; the constructor is its only entry point.
 */
public class DialogInfoClases5Nivel3Entreno6 {

    /**
     * c is both the dialog's host and the source of the asset files, and P10 passes its own
     * activity.
     */
    public DialogInfoClases5Nivel3Entreno6(Context c) {
        final Dialog dialog = new Dialog(c);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Views are looked up on the dialog, not on an activity, because they live in the dialog's
        // inflated layout.
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog variable is final so this anonymous listener can capture it.
                dialog.dismiss();
            }
        });

        //textos

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z02);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z63);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z07);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z28);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z11);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z22);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z73);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z28);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z102);

        //gifs

        GifImageView gifImageView0 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each row repeats the same pattern: read the whole asset into a byte array, hand it to
        // the GifImageView and start the animation. An IOException from a missing or unreadable
        // asset is swallowed, so that row stays blank while the other rows still load, since each
        // has its own try block.
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
            gifImageView0.setBytes(bytes);
            gifImageView0.startAnimation();
        } catch (IOException ignored) {

        }

        // Row n's GIF file name matches the string resource set on its text, here z02, so changing
        // one row's exercise means changing both the text line and this asset name.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z02.gif"));
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ignored) {

        }

        // The row order follows the text list above, so gif03 pairs with text03 and z63.
        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z63.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z07.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z28.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z11.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {

        }

        // Row 8 pairs z78 in both its text and its GIF.
        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            // z01.gif also feeds row 1. Each row reads its own copy of the bytes, so the asset is
            // read twice, just as z28.gif is read for rows 5 and 13.
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z38.gif"));
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z22.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z73.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {

        }

        // z28.gif is read a second time here for row 13.
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z28.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z32.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            // The last row uses z102, which matches text15.
            byte[] bytes = IOUtils.toByteArray(c.getAssets().open("z102.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {

        }

        //textos tiempo

        ((TextView) dialog.findViewById(R.id.secs01)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("45");

        // show() comes last, after every text, GIF and time label is set, so the dialog first
        // appears fully filled.
        dialog.show();
    }
}
