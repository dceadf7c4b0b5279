/*
 * Builds and shows a popup that lists fifteen exercise rows, each with a name from a string
 * resource, an animated GIF from the app's assets and a seconds label. All the work happens in the
 * constructor, so creating an instance is what shows the popup, and the instance keeps no state
 * afterwards. Row k fills the views text k, gif k and secs k, and each row's string resource name
 * matches its GIF file name (R.string.z02 goes with "z02.gif"). P10 opens this popup from its info
 * button after pausing its countdown, and closing the popup does not resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2;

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
 * Has no fields or other methods; the constructor builds the dialog, wires it and shows it in one
 * pass.
 */
public class DialogInfoClases2NoEquip {

    /**
     * The Dialog is built on the given context, and P10 passes its own activity; the local dialog
     * reference stays reachable only through the close listener.
     */
    public DialogInfoClases2NoEquip(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the inflated layout's own background shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The popup can be dismissed by this close icon, and because setCancelable(true) is set,
        // also by the back key.
        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The fifteen name rows follow one fixed order of string ids; changing one id without
        // changing the GIF file and seconds label of the same row would mismatch that row.
        TextView text = (TextView) dialog.findViewById(R.id.text01);
        text.setText(R.string.z02);

        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z15);

        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z23);

        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z33);

        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z38);

        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z43);

        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z45);

        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z52);

        TextView text9 = (TextView) dialog.findViewById(R.id.text09);
        text9.setText(R.string.z60);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z61);

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z65);

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z70);

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z78);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z80);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z95);

        // Each GIF row repeats one sequence: open the asset, read the whole file into a byte
        // array, hand the bytes to the view, then start its animation. If the open or read throws
        // IOException, that row's view keeps no image and the remaining rows and the show call
        // still run.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("z02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }
        // Second row uses "z15.gif", matching R.string.z15 set on text02 above.
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }
        // Row 9 pairs with R.string.z60, the same string P10 reads as the name it speaks when its
        // left button goes back to M9.
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z60.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }
        // Row 10 loads "z61.gif", the same asset P10 loads as its own main GIF, and R.string.z61
        // is P10's exercise name.
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z61.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z70.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z80.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }
        // Last row; all fifteen GIFs are decoded from fully buffered files, so every asset sits in
        // memory at once while the popup is open.
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z95.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // Every seconds label is the literal "40", the same value P10 hard-codes as its countdown
        // length; the text is fixed here and not read from any duration setting.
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


        // The dialog is shown only after every text, GIF and seconds label has been filled, so it
        // never appears half populated.
        dialog.show();
    }
}
