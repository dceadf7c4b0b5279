/*
 * Builds and shows, as soon as it is constructed, a dialog with no title that lists fifteen rows.
 * Each row gets a name from a string resource, an animated GIF read from the app's assets and a
 * fixed seconds label. The constructor is the only entry point, and callers create the object just
 * for this side effect; P10 does not keep the reference, and the close listener holds the dialog.
 * Row order comes from the paired text, gif and secs view ids, and each row's string key and asset
 * file share the same z-number. P10 opens it from its info button after pausing its own timer.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1;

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
 * Has no fields or methods besides the constructor, and every view it touches belongs to the
 * dialog it creates.
 */
public class DialogInfoClases6Nivel2Entreno1 {

    /**
     * Needs a Context that can host a Dialog, such as the Activity P10 passes. The dialog is shown
     * only at the end, so every row is filled before it appears.
     */
    public DialogInfoClases6Nivel2Entreno1(Context context){
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView; otherwise the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close image only dismisses the dialog and does not notify the caller. P10 therefore
        // stays paused until its continue button is pressed.
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The names fill rows 1 to 15 in order. Rows 9 and 10 use z32 and z64, the same keys P10
        // reads for ejercicio0Name and ejercicioName. Changing a key here also needs the matching
        // asset name changed in the GIF blocks below.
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

        // Each GIF is read fully into a byte array from the assets folder, handed to its view and
        // started. An IOException, for example from a missing file, is swallowed for that row
        // alone. That row gets no bytes, and the remaining rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) { }

        // Every row shows the same literal 40, which matches the duration P10 parses. The label is
        // plain text and is not tied to any timer.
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

        // The asset reads above all run on the calling thread before this point. A longer list
        // therefore delays the dialog's appearance.
        dialog.show();
    }
}
