/*
 * Builds and shows a modal dialog that lists fifteen exercises, each row pairing a title string,
 * an animated GIF read from the app's assets and a seconds label. All the work happens in the
 * constructor, in this order: set up the window, wire the close icon, fill the fifteen title
 * views, load and start the fifteen GIFs, set every seconds label, then show. Nothing is kept in
 * fields, so a caller can drop its reference to the new object because the dialog holds its own
 * views.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7;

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
 * Has no fields and no other methods. Each construction creates and shows a separate dialog.
 */
public class DC1ActM7 {

    /**
     * context must be a still-visible Activity, because Dialog.show() needs its window; the same
     * context also supplies the asset manager for the GIF files.
     */
    public DC1ActM7(Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        // The transparent background lets the layout's own shape show without the default dialog
        // frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key dismisses the dialog as well as the close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The layout must contain every id looked up here (buttonCerrar, text01 to text15, gif01
        // to gif15, secs01 to secs15). A missing id returns null, and the next call on it throws a
        // NullPointerException before the dialog is shown.
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n's title resource and the asset loaded in the matching gif block share one name:
        // text10 gets R.string.z34 and gif10 loads "z34.gif", the same exercise P10 runs. When
        // swapping an exercise, change both together. The rows are not in name order (row 13 is
        // z91, row 14 is z50).
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z02);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z03);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z08);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z11);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z15);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z18);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z22);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z23);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z28);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z34);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z37);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z40);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z91);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z50);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z105);

        // Each GIF block reads the whole asset into a byte array before handing it to the view, so
        // every file stays fully in memory while the dialog lives. If opening or reading throws
        // IOException, the catch leaves that view empty and the later blocks still run, so one
        // unreadable file does not stop the dialog from appearing.
        GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z03.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z18.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z34.gif"));
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifView11.setBytes(bytes);
            gifView11.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z40.gif"));
            gifView12.setBytes(bytes);
            gifView12.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z91.gif"));
            gifView13.setBytes(bytes);
            gifView13.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z50.gif"));
            gifView14.setBytes(bytes);
            gifView14.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z105.gif"));
            gifView15.setBytes(bytes);
            gifView15.startAnimation();
        } catch (IOException ex) {}


        // Every row shows the same text "40", which is the figure P10 parses as its countdown
        // duration. These labels are display text only and drive no timer.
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

        // Called last, after every view is filled, so the dialog appears complete. It has no
        // timeout and stays until the close icon or the back key dismisses it.
        dialog.show();
    }
}
