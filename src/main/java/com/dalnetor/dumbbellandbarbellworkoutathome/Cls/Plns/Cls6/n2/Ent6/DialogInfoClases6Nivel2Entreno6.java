/*
 * Builds and immediately shows a list dialog of the fifteen exercises in this workout, each row
 * pairing a name, a looping GIF and a duration. The dialog uses the cuadro_dialogo_clases_no_equip
 * layout and fills it in row order: first all fifteen titles from string resources, then each GIF
 * from the app assets, then the seconds labels. Each row's GIF asset is named after the string key
 * of its title, so row 3 shows string z63 with z63.gif. The only way out is the close icon, or
 * cancelling, since the dialog is cancelable.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6;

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

public class DialogInfoClases6Nivel2Entreno6 {
    /* Declaramos las variables GIF. */
    private GifImageView gifImageView01,gifImageView02,gifImageView03,gifImageView04,gifImageView05,
            gifImageView06,gifImageView07,gifImageView08,gifImageView09,gifImageView10,
            gifImageView11,gifImageView12,gifImageView13,gifImageView14,gifImageView15;
    /**
     * All of the work happens in the constructor, so a caller only needs to write new with a
     * Context that can host a dialog; P10 does exactly this and keeps no reference to the result.
     */
    public DialogInfoClases6Nivel2Entreno6(Context context){

        final Dialog dialog = new Dialog(context);
        // Window features have to be requested before setContentView adds content, otherwise
        // Android throws, so this call must stay ahead of the layout line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);//cancel dialog when touch outside
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//hide white background corner
        // From here on, every findViewById expects its id in this layout: text01 to text15, gif01
        // to gif15, secs01 to secs15 and buttonCerrar; a missing id returns null and the following
        // setText or setBytes call throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //Cerrrar el dialogo.
        final ImageView close = dialog.findViewById(R.id.buttonCerrar);
        // Dismissing is all the close icon does; pausing and resuming the workout are handled by
        // the activity that opened the dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /*Carga los Strings en los textview.*/
        TextView text01 = dialog.findViewById(R.id.text01);
        // The titles follow the workout order; keep each string key here in step with the GIF file
        // name for the same row further down.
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
        // Row 9 repeats the first exercise, z01, just as row 13 repeats z28 from row 5, so the
        // same key and asset appear twice in the list.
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
        // The fifteenth and last row uses z102, matched by z102.gif in gifImageView15.
        text15.setText(R.string.z102);

        gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF block opens the named asset, reads the whole stream into a byte array and
        // starts the animation; if opening or reading throws IOException, that row simply stays
        // without an animation and the remaining rows still load.
        try {
            InputStream gif = context.getAssets().open("z01.gif");
            gifImageView01.setBytes(IOUtils.toByteArray(gif));
            gifImageView01.startAnimation();
        } catch (IOException ex) {}

        gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream gif = context.getAssets().open("z02.gif");
            gifImageView02.setBytes(IOUtils.toByteArray(gif));
            gifImageView02.startAnimation();
        } catch (IOException ex) {}

        gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream gif = context.getAssets().open("z63.gif");
            gifImageView03.setBytes(IOUtils.toByteArray(gif));
            gifImageView03.startAnimation();
        } catch (IOException ex) {}

        gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream gif = context.getAssets().open("z07.gif");
            gifImageView04.setBytes(IOUtils.toByteArray(gif));
            gifImageView04.startAnimation();
        } catch (IOException ex) {}

        gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream gif = context.getAssets().open("z28.gif");
            gifImageView05.setBytes(IOUtils.toByteArray(gif));
            gifImageView05.startAnimation();
        } catch (IOException ex) {}

        gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream gif = context.getAssets().open("z11.gif");
            gifImageView06.setBytes(IOUtils.toByteArray(gif));
            gifImageView06.startAnimation();
        } catch (IOException ex) {}

        gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream gif = context.getAssets().open("z15.gif");
            gifImageView07.setBytes(IOUtils.toByteArray(gif));
            gifImageView07.startAnimation();
        } catch (IOException ex) {}

        gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream gif = context.getAssets().open("z78.gif");
            gifImageView08.setBytes(IOUtils.toByteArray(gif));
            gifImageView08.startAnimation();
        } catch (IOException ex) {}

        gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            // z01.gif is read a second time here, so rows 1 and 9 each get their own byte array
            // and animate independently.
            InputStream gif = context.getAssets().open("z01.gif");
            gifImageView09.setBytes(IOUtils.toByteArray(gif));
            gifImageView09.startAnimation();
        } catch (IOException ex) {}

        gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream gif = context.getAssets().open("z38.gif");
            gifImageView10.setBytes(IOUtils.toByteArray(gif));
            gifImageView10.startAnimation();
        } catch (IOException ex) {}

        gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream gif = context.getAssets().open("z22.gif");
            gifImageView11.setBytes(IOUtils.toByteArray(gif));
            gifImageView11.startAnimation();
        } catch (IOException ex) {}

        gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream gif = context.getAssets().open("z73.gif");
            gifImageView12.setBytes(IOUtils.toByteArray(gif));
            gifImageView12.startAnimation();
        } catch (IOException ex) {}

        gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream gif = context.getAssets().open("z28.gif");
            gifImageView13.setBytes(IOUtils.toByteArray(gif));
            gifImageView13.startAnimation();
        } catch (IOException ex) {}

        gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream gif = context.getAssets().open("z32.gif");
            gifImageView14.setBytes(IOUtils.toByteArray(gif));
            gifImageView14.startAnimation();
        } catch (IOException ex) {}

        gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream gif = context.getAssets().open("z102.gif");
            gifImageView15.setBytes(IOUtils.toByteArray(gif));
            gifImageView15.startAnimation();
        } catch (IOException ex) {}

        // Every row shows 40 as plain text, the same number of seconds P10 parses for its own
        // countdown, so a change to one exercise's duration has to be made in both places.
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

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("40");


        //show dialog
        dialog.show();
    }
}
