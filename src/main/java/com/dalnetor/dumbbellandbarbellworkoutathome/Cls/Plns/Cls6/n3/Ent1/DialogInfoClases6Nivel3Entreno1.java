/*
 * Builds and immediately shows a cancellable, untitled dialog listing fifteen exercises, each row
 * filled with a text from a string resource, an animated GIF read from the app's assets and a
 * seconds label. All work happens in the constructor: it inflates the layout and wires the close
 * icon to dismiss. It then fills rows 01 to 15 in three passes (texts, GIFs, durations) and
 * finally calls show(). Callers only construct it with a Context that can host a dialog, as P10
 * does from its info icon.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1;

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
 * Has no fields or methods besides the constructor, so a caller's reference to the instance gives
 * no handle on the dialog it shows.
 */
public class DialogInfoClases6Nivel3Entreno1 {

    /**
     * Every findViewById below assumes the layout has ids text01 to text15, gif01 to gif15, secs01
     * to secs15 and buttonCerrar; a missing id returns null and the next call on it throws a
     * NullPointerException before show() is reached.
     */
    public DialogInfoClases6Nivel3Entreno1(Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the Back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background leaves only what the layout itself draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Rows 01 to 15 get their texts in this order, and the same key order reappears in the GIF
        // asset names below, so row n's text and animation share a key; row 01, for example, pairs
        // R.string.z11 with z11.gif.
        TextView nombre01;
        nombre01 = (TextView) dialog.findViewById(R.id.text01);
        nombre01.setText(R.string.z11);
        TextView nombre02;
        nombre02 = (TextView) dialog.findViewById(R.id.text02);
        nombre02.setText(R.string.z15);
        TextView nombre03;
        nombre03 = (TextView) dialog.findViewById(R.id.text03);
        nombre03.setText(R.string.z78);
        TextView nombre04;
        nombre04 = (TextView) dialog.findViewById(R.id.text04);
        nombre04.setText(R.string.z01);
        TextView nombre05;
        nombre05 = (TextView) dialog.findViewById(R.id.text05);
        nombre05.setText(R.string.z38);
        TextView nombre06;
        nombre06 = (TextView) dialog.findViewById(R.id.text06);
        nombre06.setText(R.string.z73);
        TextView nombre07;
        nombre07 = (TextView) dialog.findViewById(R.id.text07);
        // Row 07 uses a three-digit key; resources and assets are matched by the literal key, not
        // by the row number.
        nombre07.setText(R.string.z102);
        TextView nombre08;
        nombre08 = (TextView) dialog.findViewById(R.id.text08);
        nombre08.setText(R.string.z37);
        TextView nombre09;
        nombre09 = (TextView) dialog.findViewById(R.id.text09);
        nombre09.setText(R.string.z32);
        TextView nombre10;
        nombre10 = (TextView) dialog.findViewById(R.id.text10);
        nombre10.setText(R.string.z64);
        TextView nombre11;
        nombre11 = (TextView) dialog.findViewById(R.id.text11);
        nombre11.setText(R.string.z33);
        TextView nombre12;
        nombre12 = (TextView) dialog.findViewById(R.id.text12);
        nombre12.setText(R.string.z55);
        TextView nombre13;
        nombre13 = (TextView) dialog.findViewById(R.id.text13);
        nombre13.setText(R.string.z49);
        TextView nombre14;
        nombre14 = (TextView) dialog.findViewById(R.id.text14);
        nombre14.setText(R.string.z43);
        TextView nombre15;
        nombre15 = (TextView) dialog.findViewById(R.id.text15);
        nombre15.setText(R.string.z75);

        // Each GIF row reads the whole asset into a byte array, hands the bytes to the view and
        // starts its animation at once, so all fifteen animate while the dialog is open.
        GifImageView gif_view01;
        gif_view01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // If the asset is missing or unreadable, the IOException is caught and only that row's
        // view stays without an animation; the other rows and the dialog still appear.
        try {
            // The file name must match an asset exactly, including case and the .gif suffix.
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif_view01.setBytes(bytess);
            gif_view01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view02;
        gif_view02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif_view02.setBytes(bytess);
            gif_view02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view03;
        gif_view03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif_view03.setBytes(bytess);
            gif_view03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view04;
        gif_view04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif_view04.setBytes(bytess);
            gif_view04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view05;
        gif_view05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif_view05.setBytes(bytess);
            gif_view05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view06;
        gif_view06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif_view06.setBytes(bytess);
            gif_view06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view07;
        gif_view07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            // z102.gif belongs to row 07, matching text07's R.string.z102.
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif_view07.setBytes(bytess);
            gif_view07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view08;
        gif_view08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif_view08.setBytes(bytess);
            gif_view08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view09;
        gif_view09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif_view09.setBytes(bytess);
            gif_view09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view10;
        gif_view10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif_view10.setBytes(bytess);
            gif_view10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view11;
        gif_view11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif_view11.setBytes(bytess);
            gif_view11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view12;
        gif_view12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif_view12.setBytes(bytess);
            gif_view12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view13;
        gif_view13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif_view13.setBytes(bytess);
            gif_view13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view14;
        gif_view14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif_view14.setBytes(bytess);
            gif_view14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif_view15;
        gif_view15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytess = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif_view15.setBytes(bytess);
            gif_view15.startAnimation();
        } catch (IOException e) {
        }

        // Each seconds label receives the fixed string "40", the same per-exercise length P10
        // parses into its 40 000 ms countdown; the two are written separately, so changing one
        // leaves the other as it was.
        TextView time01;
        time01 = (TextView) dialog.findViewById(R.id.secs01);
        String durationString01 = "40";
        time01.setText(durationString01);
        TextView time02;
        time02 = (TextView) dialog.findViewById(R.id.secs02);
        String durationString02 = "40";
        time02.setText(durationString02);
        TextView time03;
        time03 = (TextView) dialog.findViewById(R.id.secs03);
        String durationString03 = "40";
        time03.setText(durationString03);
        TextView time04;
        time04 = (TextView) dialog.findViewById(R.id.secs04);
        String durationString04 = "40";
        time04.setText(durationString04);
        TextView time05;
        time05 = (TextView) dialog.findViewById(R.id.secs05);
        String durationString05 = "40";
        time05.setText(durationString05);
        TextView time06;
        time06 = (TextView) dialog.findViewById(R.id.secs06);
        String durationString06 = "40";
        time06.setText(durationString06);
        TextView time07;
        time07 = (TextView) dialog.findViewById(R.id.secs07);
        String durationString07 = "40";
        time07.setText(durationString07);
        TextView time08;
        time08 = (TextView) dialog.findViewById(R.id.secs08);
        String durationString08 = "40";
        time08.setText(durationString08);
        TextView time09;
        time09 = (TextView) dialog.findViewById(R.id.secs09);
        String durationString09 = "40";
        time09.setText(durationString09);
        TextView time10;
        time10 = (TextView) dialog.findViewById(R.id.secs10);
        String durationString10 = "40";
        time10.setText(durationString10);
        TextView time11;
        time11 = (TextView) dialog.findViewById(R.id.secs11);
        String durationString11 = "40";
        time11.setText(durationString11);
        TextView time12;
        time12 = (TextView) dialog.findViewById(R.id.secs12);
        String durationString12 = "40";
        time12.setText(durationString12);
        TextView time13;
        time13 = (TextView) dialog.findViewById(R.id.secs13);
        String durationString13 = "40";
        time13.setText(durationString13);
        TextView time14;
        time14 = (TextView) dialog.findViewById(R.id.secs14);
        String durationString14 = "40";
        time14.setText(durationString14);
        TextView time15;
        time15 = (TextView) dialog.findViewById(R.id.secs15);
        String durationString15 = "40";
        time15.setText(durationString15);

        // show() comes last so the dialog appears fully populated; only its own close icon or Back
        // can dismiss it, since no reference to it leaves the constructor.
        dialog.show();
    }
}
