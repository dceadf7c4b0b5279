/*
 * Builds and immediately shows a modal dialog listing fifteen rows, each filled with a string
 * resource, an animated GIF read from the app's assets and a fixed "40" seconds label. All the
 * work happens in the constructor. It inflates the layout, wires the close icon to dismiss, fills
 * the text rows, loads each GIF, sets the seconds labels and finally calls show(). No state is
 * kept on the object after construction; the listener holds the dialog reference while the dialog
 * is on screen. Callers only need to construct it with a Context that can host a dialog window,
 * such as an Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12;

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
 * Has no fields or methods apart from the constructor, so creating an instance is the whole call
 * and callers may drop the reference, as P10 does.
 */
public class DialogInfoClases5Nivel3Entreno12 {

    /**
     * Order matters here: setContentView must run before any findViewById on the dialog, because
     * lookups search the inflated layout, and show() comes last so the rows are already filled in
     * when the dialog appears.
     */
    public DialogInfoClases5Nivel3Entreno12(Context context){

        final Dialog dialog = new Dialog(context);
        // The title must be removed before setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key close the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Dismissing is the only action of the close icon; nothing else is reset or stopped when
        // the dialog goes away.
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n's text and row n's GIF share the same resource stem (z11 text with z11.gif, z15
        // with z15.gif, and so on). The text list and the GIF list below must therefore be kept in
        // the same order when a row is added, removed or swapped.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // Each GIF is read fully into memory with IOUtils.toByteArray from the APK assets and
        // handed to its view before playback starts. A missing or unreadable asset raises
        // IOException, which is swallowed, so only that row stays without animation while the
        // remaining rows still load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] byteArray01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView01.setBytes(byteArray01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] byteArray02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(byteArray02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] byteArray03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView03.setBytes(byteArray03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] byteArray04 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView04.setBytes(byteArray04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] byteArray05 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView05.setBytes(byteArray05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] byteArray06 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView06.setBytes(byteArray06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            // Asset names must match the files in the assets folder exactly, including case, or
            // the row silently shows no GIF.
            byte[] byteArray07 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView07.setBytes(byteArray07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] byteArray08 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView08.setBytes(byteArray08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] byteArray09 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView09.setBytes(byteArray09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] byteArray10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(byteArray10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] byteArray11 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView11.setBytes(byteArray11);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] byteArray12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView12.setBytes(byteArray12);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] byteArray13 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView13.setBytes(byteArray13);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] byteArray14 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView14.setBytes(byteArray14);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] byteArray15 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView15.setBytes(byteArray15);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same literal 40, which matches the 40-second interval P10 counts
        // down. These labels are plain text with no link to that timer, so a change to one must be
        // copied to the other by hand.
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

        // Shown only after all fifteen rows are populated; the constructor returns right after and
        // does not wait for the user to close the dialog.
        dialog.show();
    }
}
