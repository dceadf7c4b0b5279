/*
 * Builds and immediately shows a dialog that lists fifteen exercises, each as a row with a title
 * from a string resource, an animated GIF read from the app's assets, and a seconds label. All of
 * the work happens in the constructor. It inflates cuadro_dialogo_clases_no_equip, wires the close
 * icon, fills the fifteen title views, loads the fifteen GIFs and sets the fifteen seconds labels,
 * and only then calls show(). The object keeps no fields, so callers such as P10's info button
 * just construct it and drop the reference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16;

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
 * Holds no state; constructing an instance is the only way to use it, and each construction opens
 * a new, independent dialog.
 */
public class DialogInfoClases6Nivel1Entreno16 {

    /**
     * The context must be able to host a Dialog window, which in practice means an Activity such
     * as P10.this rather than the application context. Every view id looked up below has to exist
     * in the inflated layout. A missing one makes findViewById return null, and the following
     * setText or setBytes call then throws NullPointerException out of this constructor.
     */
    public DialogInfoClases6Nivel1Entreno16 (Context context) {
        // Declared final so the anonymous close listener can capture it and call dismiss().
        final Dialog dialogFin = new Dialog(context);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is added.
        dialogFin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means Back or a tap outside also closes the dialog, in addition to the close
        // icon.
        dialogFin.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogFin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFin.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close control is an ImageView whose click only dismisses the dialog. It changes
        // nothing in the caller, so P10 stays paused until its own play button is pressed.
        ImageView buttonClose = (ImageView) dialogFin.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogFin.dismiss();
            }
        });

        // Each textNN view gets a string id, and the same name is used for that row's GIF asset
        // below. For example, row 1 uses z11 and z11.gif, and row 7 uses z102 and z102.gif.
        // Changing a row means changing both the string id here and the asset name in the matching
        // gif block.
        TextView titulo01 = (TextView) dialogFin.findViewById(R.id.text01);
        titulo01.setText(R.string.z11);
        TextView titulo02 = (TextView) dialogFin.findViewById(R.id.text02);
        titulo02.setText(R.string.z15);
        TextView titulo03 = (TextView) dialogFin.findViewById(R.id.text03);
        titulo03.setText(R.string.z78);
        TextView titulo04 = (TextView) dialogFin.findViewById(R.id.text04);
        titulo04.setText(R.string.z01);
        TextView titulo05 = (TextView) dialogFin.findViewById(R.id.text05);
        titulo05.setText(R.string.z38);
        TextView titulo06 = (TextView) dialogFin.findViewById(R.id.text06);
        titulo06.setText(R.string.z73);
        TextView titulo07 = (TextView) dialogFin.findViewById(R.id.text07);
        titulo07.setText(R.string.z102);
        TextView titulo08 = (TextView) dialogFin.findViewById(R.id.text08);
        titulo08.setText(R.string.z37);
        TextView titulo09 = (TextView) dialogFin.findViewById(R.id.text09);
        titulo09.setText(R.string.z32);
        TextView titulo10 = (TextView) dialogFin.findViewById(R.id.text10);
        titulo10.setText(R.string.z64);
        TextView titulo11 = (TextView) dialogFin.findViewById(R.id.text11);
        titulo11.setText(R.string.z33);
        TextView titulo12 = (TextView) dialogFin.findViewById(R.id.text12);
        titulo12.setText(R.string.z55);
        TextView titulo13 = (TextView) dialogFin.findViewById(R.id.text13);
        titulo13.setText(R.string.z49);
        TextView titulo14 = (TextView) dialogFin.findViewById(R.id.text14);
        titulo14.setText(R.string.z43);
        TextView titulo15 = (TextView) dialogFin.findViewById(R.id.text15);
        titulo15.setText(R.string.z75);


        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the GifImageView and starts its animation, so all fifteen animate at once while
        // the dialog is open. If an asset is missing or unreadable, the IOException is caught and
        // ignored. Only that row is left without an image, and the rest of the dialog still
        // builds.
        GifImageView imageView = (GifImageView) dialogFin.findViewById(R.id.gif01);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z11.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView.setBytes(data);
            imageView.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView0 = (GifImageView) dialogFin.findViewById(R.id.gif02);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z15.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView0.setBytes(data);
            imageView0.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView1 = (GifImageView) dialogFin.findViewById(R.id.gif03);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z78.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView1.setBytes(data);
            imageView1.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView2 = (GifImageView) dialogFin.findViewById(R.id.gif04);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z01.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView2.setBytes(data);
            imageView2.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView3 = (GifImageView) dialogFin.findViewById(R.id.gif05);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z38.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView3.setBytes(data);
            imageView3.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView4 = (GifImageView) dialogFin.findViewById(R.id.gif06);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z73.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView4.setBytes(data);
            imageView4.startAnimation();

        }
        catch(IOException ex) {

        }

        // Row 7 follows the same pattern; asset names are not fixed width, so z102.gif sits
        // alongside two-digit names.
        GifImageView imageView5 = (GifImageView) dialogFin.findViewById(R.id.gif07);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z102.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView5.setBytes(data);
            imageView5.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView6 = (GifImageView) dialogFin.findViewById(R.id.gif08);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z37.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView6.setBytes(data);
            imageView6.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView7 = (GifImageView) dialogFin.findViewById(R.id.gif09);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z32.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView7.setBytes(data);
            imageView7.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView8 = (GifImageView) dialogFin.findViewById(R.id.gif10);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z64.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView8.setBytes(data);
            imageView8.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView9 = (GifImageView) dialogFin.findViewById(R.id.gif11);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z33.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView9.setBytes(data);
            imageView9.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView10 = (GifImageView) dialogFin.findViewById(R.id.gif12);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z55.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView10.setBytes(data);
            imageView10.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView11 = (GifImageView) dialogFin.findViewById(R.id.gif13);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z49.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView11.setBytes(data);
            imageView11.startAnimation();

        }
        catch(IOException ex) {

        }

        GifImageView imageView12 = (GifImageView) dialogFin.findViewById(R.id.gif14);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z43.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView12.setBytes(data);
            imageView12.startAnimation();

        }
        catch(IOException ex) {

        }

        // Last row: gif15 takes z75.gif, matching the z75 title set on text15.
        GifImageView imageView13 = (GifImageView) dialogFin.findViewById(R.id.gif15);
        try {
            /* get input stream */
            InputStream ims = context.getAssets().open("z75.gif");
            byte[] data = IOUtils.toByteArray(ims);
            imageView13.setBytes(data);
            imageView13.startAnimation();

        }
        catch(IOException ex) {

        }


        // Every row shows the same literal text "40". These labels are not read from P10's
        // duration, so changing the exercise length there does not change what this dialog shows.
        TextView secs01 = (TextView) dialogFin.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView) dialogFin.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) dialogFin.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) dialogFin.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) dialogFin.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) dialogFin.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) dialogFin.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) dialogFin.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) dialogFin.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) dialogFin.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) dialogFin.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) dialogFin.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) dialogFin.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) dialogFin.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) dialogFin.findViewById(R.id.secs15);
        secs15.setText("40");
        // show() comes last so the dialog appears with every title, GIF and label already in
        // place; nothing after it touches the views.
        dialogFin.show();
    }
}
