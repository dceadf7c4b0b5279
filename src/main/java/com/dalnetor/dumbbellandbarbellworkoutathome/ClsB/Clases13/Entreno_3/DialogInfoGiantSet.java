/*
 * Builds and immediately shows a borderless dialog that lists the nine exercises of a giant set.
 * Each row has a name, an animated GIF and the text "35" in its secs view. The constructor does
 * all the work: it inflates the layout, fills the nine text views from string resources, loads
 * each row's GIF from an asset whose file name matches that row's string resource, and makes the
 * close icon dismiss the dialog. Nothing is kept in fields, so callers such as Pause_10 create an
 * instance only for this side effect.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3;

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

public class DialogInfoGiantSet {
    /**
     * The context must be able to host a dialog window, such as an Activity; Pause_10 passes
     * itself. The dialog is already showing when the constructor returns.
     */
    public DialogInfoGiantSet(Context context) {
        final Dialog dialog = new Dialog (context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also closes the dialog, not only the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);
        ImageView ButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        final TextView t1 = dialog.findViewById(R.id.text01);
        final TextView t2 = dialog.findViewById(R.id.text02);
        final TextView t3 = dialog.findViewById(R.id.text03);
        final TextView t4 = dialog.findViewById(R.id.text04);
        final TextView t5 = dialog.findViewById(R.id.text05);
        final TextView t6 = dialog.findViewById(R.id.text06);
        final TextView t7 = dialog.findViewById(R.id.text07);
        final TextView t8 = dialog.findViewById(R.id.text08);
        final TextView t9 = dialog.findViewById(R.id.text09);

        // Rows follow the set order. Rows 3 and 4 hold man_m3_22 and barra_m3_5, the same
        // exercises Pause_10 names as the one before and the one after its rest.
        t1.setText(R.string.man_m3_1);
        t2.setText(R.string.man_m3_7);
        t3.setText(R.string.man_m3_22);
        t4.setText(R.string.barra_m3_5);
        t5.setText(R.string.barra_m3_11);
        t6.setText(R.string.barra_m3_8);
        t7.setText(R.string.man_m3_16);
        t8.setText(R.string.man_m3_21);
        t9.setText(R.string.man_m3_5);


        // Each row loads its GIF in its own try block. A missing or unreadable asset leaves only
        // that row without animation, and the remaining rows still load.
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            // toByteArray reads the whole asset into memory before the view takes the bytes;
            // startAnimation begins playback at once, before the dialog is shown.
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));

            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));

            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("man_m3_22.gif"));

            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("barra_m3_5.gif"));

            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("barra_m3_11.gif"));

            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));

            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("man_m3_16.gif"));

            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));

            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes9 = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));

            gifImageView9.setBytes(bytes9);
            gifImageView9.startAnimation();
        } catch (IOException e) {
        }


        // Every row shows the same fixed text "35", set here as plain text and not read from any
        // timer.
        final TextView secs01 = dialog.findViewById(R.id.secs01);
        final TextView secs02 = dialog.findViewById(R.id.secs02);
        final TextView secs03 = dialog.findViewById(R.id.secs03);
        final TextView secs04 = dialog.findViewById(R.id.secs04);
        final TextView secs05 = dialog.findViewById(R.id.secs05);
        final TextView secs06 = dialog.findViewById(R.id.secs06);
        final TextView secs07 = dialog.findViewById(R.id.secs07);
        final TextView secs08 = dialog.findViewById(R.id.secs08);
        final TextView secs09 = dialog.findViewById(R.id.secs09);
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");
        secs09.setText("35");

        // Dismissing only closes the dialog and resumes nothing in the caller, so a screen that
        // paused before opening it stays paused.
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
