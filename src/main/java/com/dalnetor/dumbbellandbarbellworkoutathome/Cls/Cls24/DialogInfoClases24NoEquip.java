/*
 * Builds and shows a modal info dialog listing fifteen exercise entries, doing all the work in the
 * constructor, so creating an instance is the whole call and callers keep no reference. Entry N
 * fills view textN from a string resource, plays the asset GIF whose file name matches that
 * resource in gifN, and writes a fixed seconds label into secsN. Every view id looked up below
 * must exist in the inflated layout; otherwise findViewById returns null and the next setText,
 * setOnClickListener or setBytes throws. Nothing is read back from the dialog, which closes
 * through its close icon or, because it is cancelable, the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24;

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
 * Has no fields. Each construction builds a separate Dialog on the given context, which must be
 * able to host a window; P10 passes itself.
 */
public class DialogInfoClases24NoEquip {
    public DialogInfoClases24NoEquip(Context contexto){
        final Dialog dialog = new Dialog(contexto);
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects window feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background means only the layout's own background is drawn, not
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The listener captures the final local dialog, which is the only way to reach it after
        // the constructor returns.
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The locals are grouped as name, desc, gif and video, but the views are just fifteen
        // entries, text01 to text15. They pair in order with gif01 to gif15 and secs01 to secs15
        // further down.
        TextView name1 = (TextView) dialog.findViewById(R.id.text01);
        TextView desc1 = (TextView) dialog.findViewById(R.id.text02);
        TextView gif1 = (TextView) dialog.findViewById(R.id.text03);
        TextView video1 = (TextView) dialog.findViewById(R.id.text04);
        TextView name2 = (TextView) dialog.findViewById(R.id.text05);
        TextView desc2 = (TextView) dialog.findViewById(R.id.text06);
        TextView gif2 = (TextView) dialog.findViewById(R.id.text07);
        TextView video2 = (TextView) dialog.findViewById(R.id.text08);
        TextView name3 = (TextView) dialog.findViewById(R.id.text09);
        TextView desc3 = (TextView) dialog.findViewById(R.id.text10);
        TextView gif3 = (TextView) dialog.findViewById(R.id.text11);
        TextView video3 = (TextView) dialog.findViewById(R.id.text12);
        TextView name4 = (TextView) dialog.findViewById(R.id.text13);
        TextView desc4 = (TextView) dialog.findViewById(R.id.text14);
        TextView gif4 = (TextView) dialog.findViewById(R.id.text15);

        // Each resource id here also names the asset loaded below for the same entry. For example,
        // z37 fills text01 and z37.gif plays in gif01, so changing one without the other breaks
        // the pairing.
        name1.setText(R.string.z37);
        desc1.setText(R.string.z40);
        gif1.setText(R.string.z49);
        video1.setText(R.string.z50);
        name2.setText(R.string.z54);
        desc2.setText(R.string.z55);
        gif2.setText(R.string.z56);
        video2.setText(R.string.z59);
        name3.setText(R.string.z75);
        desc3.setText(R.string.z80);
        gif3.setText(R.string.z88);
        video3.setText(R.string.z89);
        // The fifteenth entry ends with gif4, so the last group has three views, not four.
        name4.setText(R.string.z91);
        desc4.setText(R.string.z101);
        gif4.setText(R.string.z105);

        // Each block reads the whole asset into memory with IOUtils.toByteArray, hands the bytes
        // to the GifImageView and starts playback. An IOException, such as a missing asset, is
        // caught, which leaves that view without animation while the dialog still builds.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            final InputStream streamGif1 = contexto.getAssets().open("z37.gif");
            byte[] bytes1 = IOUtils.toByteArray(streamGif1);
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (final IOException e) {}

        // Same pattern as gif01. Each block has its own try, so one failing asset does not stop
        // the later ones from loading.
        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            final InputStream streamGif2 = contexto.getAssets().open("z40.gif");
            byte[] bytes2 = IOUtils.toByteArray(streamGif2);
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            final InputStream streamGif3 = contexto.getAssets().open("z49.gif");
            byte[] bytes3 = IOUtils.toByteArray(streamGif3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            final InputStream streamGif4 = contexto.getAssets().open("z50.gif");
            byte[] bytes4 = IOUtils.toByteArray(streamGif4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            final InputStream streamGif5 = contexto.getAssets().open("z54.gif");
            byte[] bytes5 = IOUtils.toByteArray(streamGif5);
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            final InputStream streamGif6 = contexto.getAssets().open("z55.gif");
            byte[] bytes6 = IOUtils.toByteArray(streamGif6);
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            final InputStream streamGif7 = contexto.getAssets().open("z56.gif");
            byte[] bytes7 = IOUtils.toByteArray(streamGif7);
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            final InputStream streamGif8 = contexto.getAssets().open("z59.gif");
            byte[] bytes8 = IOUtils.toByteArray(streamGif8);
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            final InputStream streamGif9 = contexto.getAssets().open("z75.gif");
            byte[] bytes9 = IOUtils.toByteArray(streamGif9);
            gifImageView9.setBytes(bytes9);
            gifImageView9.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            final InputStream streamGif10 = contexto.getAssets().open("z80.gif");
            byte[] bytes10 = IOUtils.toByteArray(streamGif10);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            final InputStream streamGif11 = contexto.getAssets().open("z88.gif");
            byte[] bytes11 = IOUtils.toByteArray(streamGif11);
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            final InputStream streamGif12 = contexto.getAssets().open("z89.gif");
            byte[] bytes12 = IOUtils.toByteArray(streamGif12);
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            final InputStream streamGif13 = contexto.getAssets().open("z91.gif");
            byte[] bytes13 = IOUtils.toByteArray(streamGif13);
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            final InputStream streamGif14 = contexto.getAssets().open("z101.gif");
            byte[] bytes14 = IOUtils.toByteArray(streamGif14);
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (final IOException e) {}

        // Last of the fifteen GIFs: z105.gif in gif15, matching text15.
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            final InputStream streamGif15 = contexto.getAssets().open("z105.gif");
            byte[] bytes15 = IOUtils.toByteArray(streamGif15);
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (final IOException e) {}

        // All fifteen seconds labels get the literal text 40 rather than a resource or a
        // constructor argument, so every entry shows the same duration.
        TextView time01 = (TextView) dialog.findViewById(R.id.secs01);
        time01.setText("40");
        TextView time02 = (TextView) dialog.findViewById(R.id.secs02);
        time02.setText("40");
        TextView time03 = (TextView) dialog.findViewById(R.id.secs03);
        time03.setText("40");
        TextView time04 = (TextView) dialog.findViewById(R.id.secs04);
        time04.setText("40");
        TextView time05 = (TextView) dialog.findViewById(R.id.secs05);
        time05.setText("40");
        TextView time06 = (TextView) dialog.findViewById(R.id.secs06);
        time06.setText("40");
        TextView time07 = (TextView) dialog.findViewById(R.id.secs07);
        time07.setText("40");
        TextView time08 = (TextView) dialog.findViewById(R.id.secs08);
        time08.setText("40");
        TextView time09 = (TextView) dialog.findViewById(R.id.secs09);
        time09.setText("40");
        TextView time10 = (TextView) dialog.findViewById(R.id.secs10);
        time10.setText("40");
        TextView time11 = (TextView) dialog.findViewById(R.id.secs11);
        time11.setText("40");
        TextView time12 = (TextView) dialog.findViewById(R.id.secs12);
        time12.setText("40");
        TextView time13 = (TextView) dialog.findViewById(R.id.secs13);
        time13.setText("40");
        TextView time14 = (TextView) dialog.findViewById(R.id.secs14);
        time14.setText("40");
        TextView time15 = (TextView) dialog.findViewById(R.id.secs15);
        time15.setText("40");

        // show() comes last, so the dialog appears with every text, GIF and label already set.
        dialog.show();

    }
}
