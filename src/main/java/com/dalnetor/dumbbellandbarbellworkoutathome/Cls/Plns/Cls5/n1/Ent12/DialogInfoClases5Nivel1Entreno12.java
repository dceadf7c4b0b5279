/*
 * Builds and immediately shows a dialog that lists fifteen exercises. Each row gets a name from a
 * string resource, an animated GIF read from the app's assets, and a fixed "40" in its seconds
 * slot. All work happens in the constructor: it creates the dialog, sets its layout, wires the
 * close icon to dismiss it, fills the text, GIF and seconds views in row order, and then calls
 * show(). Each row pairs a text id with the GIF asset of the same z-number, so text01 gets z11 and
 * z11.gif, and text15 gets z75 and z75.gif. A caller only needs `new
 * DialogInfoClases5Nivel1Entreno12(context)`; no reference has to be kept.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12;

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

public class DialogInfoClases5Nivel1Entreno12 {

    /**
     * One field per GIF row. They are assigned and used only inside the constructor, so they just
     * keep the views reachable from this object after the dialog is shown.
     */
    private GifImageView gif01;
    private GifImageView gif02;
    private GifImageView gif03;
    private GifImageView gif04;
    private GifImageView gif05;
    private GifImageView gif06;
    private GifImageView gif07;
    private GifImageView gif08;
    private GifImageView gif09;
    private GifImageView gif10;
    private GifImageView gif11;
    private GifImageView gif12;
    private GifImageView gif13;
    private GifImageView gif14;
    private GifImageView gif15;

    /**
     * The context is used both to build the Dialog and to open GIF assets, so it must be one that
     * can host a window, such as an Activity, and not a bare application context.
     */
    public DialogInfoClases5Nivel1Entreno12(Context c) {

        Dialog dialog = new Dialog(c);
        // The title feature must be removed before setContentView, because window features cannot
        // be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below looks in this layout, so it must contain buttonCerrar, text01
        // to text15, gif01 to gif15 and secs01 to secs15, or the casts and setText calls fail on
        // null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Besides this icon, the dialog can also be dismissed with back or an outside tap, because
        // setCancelable(true) was set above.
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous class can read the local dialog only because it is never
                // reassigned.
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

        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // its animation; row order here must match the text rows above, for example gif04 and
        // text04 both use z01.
        gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z11.gif"));
            gif01.setBytes(gifBytes);
            gif01.startAnimation();
        }catch (IOException ignored){}

        gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
            gif02.setBytes(gifBytes);
            gif02.startAnimation();
        }catch (IOException ignored){}

        gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gif03.setBytes(gifBytes);
            gif03.startAnimation();
        }catch (IOException ignored){}

        gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
            gif04.setBytes(gifBytes);
            gif04.startAnimation();
        }catch (IOException ignored){}

        gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z38.gif"));
            gif05.setBytes(gifBytes);
            gif05.startAnimation();
        }catch (IOException ignored){}

        gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z73.gif"));
            gif06.setBytes(gifBytes);
            gif06.startAnimation();
        }catch (IOException ignored){}

        gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try{
            // z102 is the only three-digit asset name here; the pattern is unchanged and only the
            // file name differs.
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z102.gif"));
            gif07.setBytes(gifBytes);
            gif07.startAnimation();
        }catch (IOException ignored){}

        gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z37.gif"));
            gif08.setBytes(gifBytes);
            gif08.startAnimation();
        }catch (IOException ignored){}

        gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z32.gif"));
            gif09.setBytes(gifBytes);
            gif09.startAnimation();
        }catch (IOException ignored){}

        gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z64.gif"));
            gif10.setBytes(gifBytes);
            gif10.startAnimation();
        }catch (IOException ignored){}

        gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z33.gif"));
            gif11.setBytes(gifBytes);
            gif11.startAnimation();
        }catch (IOException ignored){}

        gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z55.gif"));
            gif12.setBytes(gifBytes);
            gif12.startAnimation();
        }catch (IOException ignored){}

        gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z49.gif"));
            gif13.setBytes(gifBytes);
            gif13.startAnimation();
        }catch (IOException ignored){}

        gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z43.gif"));
            gif14.setBytes(gifBytes);
            gif14.startAnimation();
        }catch (IOException ignored){}

        gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try{
            byte[] gifBytes = IOUtils.toByteArray(c.getAssets().open("z75.gif"));
            gif15.setBytes(gifBytes);
            // startAnimation runs before the dialog is visible; the animation is already going
            // when show() puts the view on screen.
            gif15.startAnimation();
        }catch (IOException ignored){}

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
        // Nothing is shown until this call, so every view is filled before the user sees the
        // dialog.
        dialog.show();
    }

}
