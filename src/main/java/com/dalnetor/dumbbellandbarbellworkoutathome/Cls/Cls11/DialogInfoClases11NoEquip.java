/*
 * Builds and shows a popup listing fifteen exercises. Each exercise has a title from string
 * resources, an animated GIF read from the app's assets and a fixed "40" seconds label. All the
 * work happens in the constructor: it inflates the layout and wires the close icon, then fills the
 * fifteen text slots, the fifteen GIF slots and the fifteen time slots in turn, and finally shows
 * the dialog. The instance keeps no state, so callers such as P10 only construct it with a Context
 * that can host a dialog. Slots are matched by position, so text, gif and secs views with the same
 * number must describe the same exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases11NoEquip {

    /**
     * Everything is done eagerly here and the dialog outlives the constructor call, so the
     * returned object can be dropped, as P10 does.
     */
    public DialogInfoClases11NoEquip(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView; if this were moved after the
        // layout is set, Android would throw instead of removing the title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own shape without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Besides this icon, setCancelable(true) also lets the back key close the dialog; both
        // paths simply dismiss it and nothing else is notified.
        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // View ids run consecutively (text01..text15) while the string resources skip numbers
        // (z01, z02, z03, z07, ...). To add, remove or reorder an exercise, change the text, gif
        // and secs entries of the same slot together.
        TextView textView01 = (TextView)dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z01);

        TextView textView02 = (TextView)dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z02);

        TextView textView03 = (TextView)dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z03);

        TextView textView04 = (TextView)dialog.findViewById(R.id.text04);
        // The fourth slot jumps to z07, and the GIF in slot four loads the matching asset
        // "z07.gif", so a title and its animation stay paired only if both edits are made.
        textView04.setText(R.string.z07);

        TextView textView05 = (TextView)dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z08);

        TextView textView06 = (TextView)dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z11);

        TextView textView07 = (TextView)dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z15);

        TextView textView08 = (TextView)dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z17);

        TextView textView09 = (TextView)dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z18);

        TextView textView10 = (TextView)dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z21);

        TextView textView11 = (TextView)dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z22);

        TextView textView12 = (TextView)dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z23);

        TextView textView13 = (TextView)dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z28);

        TextView textView14 = (TextView)dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z32);

        TextView textView15 = (TextView)dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z34);

        // The whole asset is read into memory as bytes and handed to the view before animation
        // starts. If the asset cannot be opened or read, the IOException is swallowed, that slot
        // stays blank and the remaining slots still load.
        GifImageView gifImageView01 = (GifImageView)dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z03.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z17.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView09 = (GifImageView)dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z18.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView10 = (GifImageView)dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z21.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView11 = (GifImageView)dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView12 = (GifImageView)dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView13 = (GifImageView)dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView14 = (GifImageView)dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView15 = (GifImageView)dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z34.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {

        }

        // Every duration label is the literal "40", the same number of seconds P10 counts down for
        // its exercise; a per-exercise time would need a change here as well.
        TextView time01 = (TextView)dialog.findViewById(R.id.secs01);
        time01.setText("40");

        TextView time02 = (TextView)dialog.findViewById(R.id.secs02);
        time02.setText("40");

        TextView time03 = (TextView)dialog.findViewById(R.id.secs03);
        time03.setText("40");

        TextView time04 = (TextView)dialog.findViewById(R.id.secs04);
        time04.setText("40");

        TextView time05 = (TextView)dialog.findViewById(R.id.secs05);
        time05.setText("40");

        TextView time06 = (TextView)dialog.findViewById(R.id.secs06);
        time06.setText("40");

        TextView time07 = (TextView)dialog.findViewById(R.id.secs07);
        time07.setText("40");

        TextView time08 = (TextView)dialog.findViewById(R.id.secs08);
        time08.setText("40");

        TextView time09 = (TextView)dialog.findViewById(R.id.secs09);
        time09.setText("40");

        TextView time10 = (TextView)dialog.findViewById(R.id.secs10);
        time10.setText("40");

        TextView time11 = (TextView)dialog.findViewById(R.id.secs11);
        time11.setText("40");

        TextView time12 = (TextView)dialog.findViewById(R.id.secs12);
        time12.setText("40");

        TextView time13 = (TextView)dialog.findViewById(R.id.secs13);
        time13.setText("40");

        TextView time14 = (TextView)dialog.findViewById(R.id.secs14);
        time14.setText("40");

        TextView time15 = (TextView)dialog.findViewById(R.id.secs15);
        time15.setText("40");

        // show() comes last so all text, GIFs and times are already filled in when the dialog
        // first appears.
        dialog.show();
    }

}
