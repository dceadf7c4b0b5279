/*
 * Builds and at once shows a modal info dialog with fifteen exercise rows, each made of a label,
 * an animated GIF and a seconds figure. The constructor does all the work. It inflates the layout
 * and wires the close icon, then fills the rows in three passes: text, GIFs, then seconds. Each
 * pass relies on the layout having matching ids from text01, gif01 and secs01 through to text15,
 * gif15 and secs15. No reference to the dialog is kept, so callers just construct the object and
 * let it run.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15;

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

public class DialogInfoClases6Nivel3Entreno15 {

    /**
     * Creating an instance is the only operation: the dialog is built, filled and shown before the
     * constructor returns. It closes through the close icon, or through the back key because it is
     * cancelable. If any id is missing from the inflated layout, findViewById returns null and the
     * next call on that view throws a NullPointerException.
     */
    public DialogInfoClases6Nivel3Entreno15(Context context) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView; requesting one
        // after the content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing is the only action of the close icon; nothing else in this dialog needs
        // tearing down.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row n's label and row n's GIF use the same resource key, e.g. row 3 shows string z63 and
        // asset z63.gif, so change both passes together when editing a row. Keys z01 and z28 each
        // appear twice, at rows 1 and 9 and at rows 5 and 13.
        TextView t01 = (TextView) dialog.findViewById(R.id.text01);
        t01.setText(R.string.z01);
        TextView t02 = (TextView) dialog.findViewById(R.id.text02);
        t02.setText(R.string.z02);
        TextView t03 = (TextView) dialog.findViewById(R.id.text03);
        t03.setText(R.string.z63);
        TextView t04 = (TextView) dialog.findViewById(R.id.text04);
        t04.setText(R.string.z07);
        TextView t05 = (TextView) dialog.findViewById(R.id.text05);
        t05.setText(R.string.z28);
        TextView t06 = (TextView) dialog.findViewById(R.id.text06);
        t06.setText(R.string.z11);
        TextView t07 = (TextView) dialog.findViewById(R.id.text07);
        t07.setText(R.string.z15);
        TextView t08 = (TextView) dialog.findViewById(R.id.text08);
        t08.setText(R.string.z78);
        TextView t09 = (TextView) dialog.findViewById(R.id.text09);
        t09.setText(R.string.z01);
        TextView t10 = (TextView) dialog.findViewById(R.id.text10);
        t10.setText(R.string.z38);
        TextView t11 = (TextView) dialog.findViewById(R.id.text11);
        t11.setText(R.string.z22);
        TextView t12 = (TextView) dialog.findViewById(R.id.text12);
        t12.setText(R.string.z73);
        TextView t13 = (TextView) dialog.findViewById(R.id.text13);
        t13.setText(R.string.z28);
        TextView t14 = (TextView) dialog.findViewById(R.id.text14);
        t14.setText(R.string.z32);
        TextView t15 = (TextView) dialog.findViewById(R.id.text15);
        t15.setText(R.string.z102);


        // Each GIF asset is read whole into a byte array, handed to the view and started. An
        // IOException, such as a missing asset, is swallowed. That row's image then stays empty
        // while the later rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif01.setBytes(decode);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gif02.setBytes(decode);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif03.setBytes(decode);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gif04.setBytes(decode);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif05.setBytes(decode);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif06.setBytes(decode);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif07.setBytes(decode);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif08.setBytes(decode);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif09.setBytes(decode);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif10.setBytes(decode);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gif11.setBytes(decode);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif12.setBytes(decode);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif13.setBytes(decode);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif14.setBytes(decode);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] decode = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif15.setBytes(decode);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same fixed figure of 35. Here it is display text only and drives no
        // timer.
        TextView s01 = dialog.findViewById(R.id.secs01);
        s01.setText("35");
        TextView s02 = dialog.findViewById(R.id.secs02);
        s02.setText("35");
        TextView s03 = dialog.findViewById(R.id.secs03);
        s03.setText("35");
        TextView s04 = dialog.findViewById(R.id.secs04);
        s04.setText("35");
        TextView s05 = dialog.findViewById(R.id.secs05);
        s05.setText("35");
        TextView s06 = dialog.findViewById(R.id.secs06);
        s06.setText("35");
        TextView s07 = dialog.findViewById(R.id.secs07);
        s07.setText("35");
        TextView s08 = dialog.findViewById(R.id.secs08);
        s08.setText("35");
        TextView s09 = dialog.findViewById(R.id.secs09);
        s09.setText("35");
        TextView s10 = dialog.findViewById(R.id.secs10);
        s10.setText("35");
        TextView s11 = dialog.findViewById(R.id.secs11);
        s11.setText("35");
        TextView s12 = dialog.findViewById(R.id.secs12);
        s12.setText("35");
        TextView s13 = dialog.findViewById(R.id.secs13);
        s13.setText("35");
        TextView s14 = dialog.findViewById(R.id.secs14);
        s14.setText("35");
        TextView s15 = dialog.findViewById(R.id.secs15);
        s15.setText("35");

        // Showing comes last, so the dialog appears with all rows already filled.
        dialog.show();
    }
}
