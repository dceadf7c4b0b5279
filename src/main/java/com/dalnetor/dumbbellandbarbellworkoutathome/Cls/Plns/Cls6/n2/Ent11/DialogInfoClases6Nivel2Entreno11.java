/*
 * Builds and shows a dialog that lists one routine's exercises. Each numbered row gets a title
 * string, an animated GIF read from the app assets and, for rows 01 to 14, the fixed text "40".
 * All the work happens in the constructor, so creating the object is what shows the dialog. The
 * instance keeps no fields, and the dialog closes through its close icon or, being cancelable, the
 * back key. P10 creates it from its info icon after pausing its own countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11;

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
 * There is nothing besides the constructor, so callers can drop the reference as soon as it
 * returns; the Dialog lives on through its own window until dismissed.
 */
public class DialogInfoClases6Nivel2Entreno11 {

    /**
     * context must be able to host a dialog window (P10 passes itself, an activity) and also
     * supplies the AssetManager used for every GIF below.
     */
    public DialogInfoClases6Nivel2Entreno11(Context context){
        // Declared final so the anonymous close listener can capture it and dismiss this same
        // dialog.
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only what the layout itself draws visible,
        // without the default dialog frame colour behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Views are looked up on the dialog, not on an activity; an id missing from
        // cuadro_dialogo_clases_no_equip yields null, and the following setter then throws a
        // NullPointerException.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); } });

        // Rows pair up by number: textNN and gifNN use the same z-key, for example text01 shows
        // R.string.z63 and gif01 loads "z63.gif", so a changed row needs both the string id and
        // the asset name kept in step.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z64);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z65);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z74);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z78);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z83);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);
        TextView text15 = dialog.findViewById(R.id.text15);
        // Row 15 repeats the z38 entry already used by row 03 (text03 and gif03), so that entry
        // appears twice in the list.
        text15.setText(R.string.z38);

        // Each GIF is read fully into a byte array and handed to the view before startAnimation.
        // Every slot has its own try block, so a missing or unreadable asset leaves only that view
        // without bytes, the IOException is dropped, and the later slots still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(byteData);
            gif01.startAnimation();
        } catch (IOException e) { }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(byteData);
            gif02.startAnimation();
        } catch (IOException e) { }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(byteData);
            gif03.startAnimation();
        } catch (IOException e) { }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(byteData);
            gif04.startAnimation();
        } catch (IOException e) { }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(byteData);
            gif05.startAnimation();
        } catch (IOException e) { }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(byteData);
            gif06.startAnimation();
        } catch (IOException e) { }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(byteData);
            gif07.startAnimation();
        } catch (IOException e) { }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(byteData);
            gif08.startAnimation();
        } catch (IOException e) { }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif09.setBytes(byteData);
            gif09.startAnimation();
        } catch (IOException e) { }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gif10.setBytes(byteData);
            gif10.startAnimation();
        } catch (IOException e) { }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif11.setBytes(byteData);
            gif11.startAnimation();
        } catch (IOException e) { }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif12.setBytes(byteData);
            gif12.startAnimation();
        } catch (IOException e) { }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gif13.setBytes(byteData);
            gif13.startAnimation();
        } catch (IOException e) { }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif14.setBytes(byteData);
            gif14.startAnimation();
        } catch (IOException e) { }

        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] byteData = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif15.setBytes(byteData);
            gif15.startAnimation();
        } catch (IOException e) { }

        // secs01 to secs14 all get the literal "40", the same number P10 parses as its countdown
        // length in seconds; row 15 gets no such text here.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        // show() comes last so the dialog appears only once every view is filled; the fifteen
        // asset reads above run on the calling thread first.
        dialog.show();
    }
}
