/*
 * Builds and shows, as soon as it is constructed, a title-less pop-up listing fifteen exercise
 * rows for this workout. Each row pairs a label from a string resource, an animated GIF read from
 * the app's assets, and a fixed seconds value. All work happens in the constructor, so callers
 * just write new DialogInfoClases6Nivel1Entreno15(context) and keep no reference. Rows are filled
 * in order from 01 to 15, and the GIF for each row is named after the same key as its label. The
 * only later interaction is the close icon, which dismisses the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15;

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

public class DialogInfoClases6Nivel1Entreno15 {

    /**
     * The context must be able to host a Dialog and must give access to the app's assets. The
     * whole dialog is set up and shown before the constructor returns, so the created object
     * carries no state.
     */
    public DialogInfoClases6Nivel1Entreno15(Context context) {

        // Declared final so the close listener's anonymous class can capture it and dismiss this
        // exact dialog.
        final Dialog dialog = new Dialog(context);

        // Must run before setContentView, because the platform rejects feature requests once
        // content is set. Removing the title bar leaves only the layout on screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own edges and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below: buttonCerrar, text01 to text15, gif01
        // to gif15 and secs01 to secs15. If one is missing, findViewById returns null and the next
        // call on it throws, so the dialog never appears.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the custom way out; because the dialog is cancelable, the back key
        // also closes it.
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Labels and GIFs are paired by key: row N shows string zK and later loads asset zK.gif.
        // Changing one without the other puts a mismatched animation next to the text. Keys may
        // repeat, as z01 in rows 1 and 9 and z28 in rows 5 and 13.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z01);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z02);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z63);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z07);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z28);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z11);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z15);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z78);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z01);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z38);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z22);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z73);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z28);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);
        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z102);

        // Each GIF block starts from an empty array that is replaced only when the read succeeds.
        // If the asset is missing or unreadable, the IOException is caught, that view is left
        // without an animation, and the remaining rows still load.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        byte[] bytes01 = new byte[0];
        try {
            // Opens the file from the APK's assets folder rather than from resources, so the name
            // must match the file exactly, including the .gif extension.
            InputStream inputStream = context.getAssets().open("z01.gif");
            // IOUtils reads the whole stream into memory before the view receives it.
            // startAnimation comes after setBytes so the view has frames to play.
            bytes01 = IOUtils.toByteArray(inputStream);
            gifImageView1.setBytes(bytes01);
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes02 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z02.gif");
            bytes02 = IOUtils.toByteArray(inputStream);
            gifImageView2.setBytes(bytes02);
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes03 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z63.gif");
            bytes03 = IOUtils.toByteArray(inputStream);
            gifImageView3.setBytes(bytes03);
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes04 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z07.gif");
            bytes04 = IOUtils.toByteArray(inputStream);
            gifImageView4.setBytes(bytes04);
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes05 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z28.gif");
            bytes05 = IOUtils.toByteArray(inputStream);
            gifImageView5.setBytes(bytes05);
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes06 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");
            bytes06 = IOUtils.toByteArray(inputStream);
            gifImageView6.setBytes(bytes06);
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes07 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            bytes07 = IOUtils.toByteArray(inputStream);
            gifImageView7.setBytes(bytes07);
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes08 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            bytes08 = IOUtils.toByteArray(inputStream);
            gifImageView8.setBytes(bytes08);
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        byte[] bytes09 = new byte[0];
        try {
            // Row 9 reads z01.gif again into its own array, so it and row 1 animate independently
            // of each other.
            InputStream inputStream = context.getAssets().open("z01.gif");
            bytes09 = IOUtils.toByteArray(inputStream);
            gifImageView9.setBytes(bytes09);
            gifImageView9.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        byte[] bytes10 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            bytes10 = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        byte[] bytes11 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z22.gif");
            bytes11 = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        byte[] bytes12 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            bytes12 = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        byte[] bytes13 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z28.gif");
            bytes13 = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        byte[] bytes14 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            bytes14 = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        byte[] bytes15 = new byte[0];
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            bytes15 = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        // Seconds column: every row gets the literal "35", not a value read from any timer, so a
        // duration changed elsewhere must be edited here by hand. The local names run from secs12
        // to secs26 while the ids run from secs01 to secs15; the id alone decides which row is
        // set.
        TextView secs12 = dialog.findViewById(R.id.secs01);
        secs12.setText("35");
        TextView secs13 = dialog.findViewById(R.id.secs02);
        secs13.setText("35");
        TextView secs14 = dialog.findViewById(R.id.secs03);
        secs14.setText("35");
        TextView secs15 = dialog.findViewById(R.id.secs04);
        secs15.setText("35");
        TextView secs16 = dialog.findViewById(R.id.secs05);
        secs16.setText("35");
        TextView secs17 = dialog.findViewById(R.id.secs06);
        secs17.setText("35");
        TextView secs18 = dialog.findViewById(R.id.secs07);
        secs18.setText("35");
        TextView secs19 = dialog.findViewById(R.id.secs08);
        secs19.setText("35");
        TextView secs20 = dialog.findViewById(R.id.secs09);
        secs20.setText("35");
        TextView secs21 = dialog.findViewById(R.id.secs10);
        secs21.setText("35");
        TextView secs22 = dialog.findViewById(R.id.secs11);
        secs22.setText("35");
        TextView secs23 = dialog.findViewById(R.id.secs12);
        secs23.setText("35");
        TextView secs24 = dialog.findViewById(R.id.secs13);
        secs24.setText("35");
        TextView secs25 = dialog.findViewById(R.id.secs14);
        secs25.setText("35");
        TextView secs26 = dialog.findViewById(R.id.secs15);
        secs26.setText("35");

        // show is called last so the dialog appears fully populated, with all labels, GIFs and
        // seconds already in place.
        dialog.show();
    }
}
