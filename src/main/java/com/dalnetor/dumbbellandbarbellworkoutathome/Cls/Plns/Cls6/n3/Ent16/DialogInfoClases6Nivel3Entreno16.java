/*
 * Builds and immediately shows a cancelable, untitled dialog with a transparent window background
 * that lists fifteen rows. Each row gets a string resource, an animated gif read from the app's
 * assets, and the text "40" in its secs view. All the work happens in the constructor: it looks up
 * views in the inflated layout, fills them in order and shows the dialog last, so a caller only
 * constructs an instance and may drop the reference. Row N uses the same name for its string
 * resource and its gif asset, which keeps each label paired with its animation.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16;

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
 * Holds no fields. The dialog lives only as a local captured by the close listener, so only that
 * listener or a back-key cancel, allowed by setCancelable, can close it.
 */
public class DialogInfoClases6Nivel3Entreno16 {

    /**
     * The context hosts the dialog window and also supplies the asset manager the gifs are read
     * from; P10 passes itself here.
     */
    public DialogInfoClases6Nivel3Entreno16(Context context) {
        final Dialog dialog = new Dialog(context);
        // Requesting no title has to happen before setContentView, because window features cannot
        // be requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Replacing the default window background with a transparent drawable means only what the
        // layout itself draws is visible around the rows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain buttonCerrar, text01 to text15, gif01 to gif15 and secs01 to
        // secs15; findViewById returns null for a missing id, and the cast-and-call that follows
        // it would then throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView mClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The anonymous listener reaches the dialog because it is declared final above.
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        // Each of the fifteen blocks opens the named asset, reads all of it into a byte array with
        // IOUtils.toByteArray, hands the bytes to its GifImageView and starts the animation. For
        // example, row 10 uses R.string.z64 for text10 and "z64.gif" for gif10, the same exercise
        // P10 shows as its own. An IOException from open or from the read skips only that row's
        // setBytes and startAnimation, and the remaining rows still load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream01 = context.getAssets().open("z11.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = context.getAssets().open("z15.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = context.getAssets().open("z78.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = context.getAssets().open("z01.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = context.getAssets().open("z38.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = context.getAssets().open("z73.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = context.getAssets().open("z102.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = context.getAssets().open("z37.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }
        // Row 9 pairs z32, the same string P10 speaks when its left button is pressed, with
        // "z32.gif".
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream09 = context.getAssets().open("z32.gif");
            byte[] bytes09 = IOUtils.toByteArray(inputStream09);
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }
        // Row 10 is the exercise P10 currently displays.
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream10 = context.getAssets().open("z64.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream11 = context.getAssets().open("z33.gif");
            byte[] bytes11 = IOUtils.toByteArray(inputStream11);
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream12 = context.getAssets().open("z55.gif");
            byte[] bytes12 = IOUtils.toByteArray(inputStream12);
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream13 = context.getAssets().open("z49.gif");
            byte[] bytes13 = IOUtils.toByteArray(inputStream13);
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream14 = context.getAssets().open("z43.gif");
            byte[] bytes14 = IOUtils.toByteArray(inputStream14);
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream15 = context.getAssets().open("z75.gif");
            byte[] bytes15 = IOUtils.toByteArray(inputStream15);
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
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
        // Show comes last, after every row has been filled and every gif has been read on the
        // calling thread. A slow asset read therefore delays the dialog's first appearance rather
        // than showing half-filled rows.
        dialog.show();
    }
}
