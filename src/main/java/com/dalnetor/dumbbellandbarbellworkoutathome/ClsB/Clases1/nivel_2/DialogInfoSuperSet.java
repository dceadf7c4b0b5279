/*
 * Builds and shows a title-less, cancelable dialog that lists eight exercises of a superset
 * routine. Each of the eight slots gets a name from a string resource, an animated GIF read from
 * the app's assets, and a fixed "35" in its seconds field. For every slot, the asset file name
 * matches the name of that slot's string resource. The constructor does all the work and ends by
 * showing the dialog, so creating an instance is the only call needed. The close icon dismisses
 * it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2;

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
 * Holds no state. Callers create it only for what its constructor does, as Pause_10 does when its
 * info button is tapped.
 */
public class DialogInfoSuperSet {

    /**
     * context must be able to host a Dialog and supply assets. Every findViewById below assumes
     * the cuadro_dialogo_tipo_rutina_superset layout holds the matching id; a missing id returns
     * null and fails with a NullPointerException at its first use.
     */
    public DialogInfoSuperSet(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent drawable replaces the default dialog window background, so only the
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);


        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text slots 01 to 08 and GIF slots 01 to 08 are paired by position: slot n's string
        // resource and asset file share the same name, so reordering one list means reordering the
        // other.
        TextView text1 = dialog.findViewById(R.id.text01);

        text1.setText(R.string.man_m1_2);


        TextView text2 = dialog.findViewById(R.id.text02);

        text2.setText(R.string.barra_m1_1);


        TextView text3 = dialog.findViewById(R.id.text03);

        text3.setText(R.string.man_m1_24);

        TextView text4 = dialog.findViewById(R.id.text04);

        text4.setText(R.string.barra_m1_4);


        TextView text5 = dialog.findViewById(R.id.text05);

        text5.setText(R.string.man_m1_4);


        TextView text6 = dialog.findViewById(R.id.text06);

        text6.setText(R.string.man_m1_1);


        TextView text7 = dialog.findViewById(R.id.text07);

        text7.setText(R.string.barra_m1_11);


        TextView text8 = dialog.findViewById(R.id.text08);

        text8.setText(R.string.man_m1_20);


        // Each GIF is read fully into memory with IOUtils and handed to the view as bytes before
        // its animation starts. An IOException from a missing or unreadable asset is caught, so
        // that one view stays empty while the rest of the dialog still loads.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        byte[] bytes;
        try {
            InputStream gifInputStream = context.getAssets().open("man_m1_2.gif");
            bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes1;
        try {
            InputStream gifInputStream1 = context.getAssets().open("barra_m1_1.gif");
            bytes1 = IOUtils.toByteArray(gifInputStream1);
            gifImageView2.setBytes(bytes1);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes3;
        try {
            InputStream gifInputStream3 = context.getAssets().open("man_m1_24.gif");
            bytes3 = IOUtils.toByteArray(gifInputStream3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes4;
        try {
            InputStream gifInputStream4 = context.getAssets().open("barra_m1_4.gif");
            bytes4 = IOUtils.toByteArray(gifInputStream4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes5;
        try {
            InputStream gifInputStream5 = context.getAssets().open("man_m1_4.gif");
            bytes5 = IOUtils.toByteArray(gifInputStream5);
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes6;
        try {
            InputStream gifInputStream6 = context.getAssets().open("man_m1_1.gif");
            bytes6 = IOUtils.toByteArray(gifInputStream6);
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes7;
        try {
            InputStream gifInputStream7 = context.getAssets().open("barra_m1_11.gif");
            bytes7 = IOUtils.toByteArray(gifInputStream7);
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes8;
        try {
            InputStream gifInputStream8 = context.getAssets().open("man_m1_20.gif");
            bytes8 = IOUtils.toByteArray(gifInputStream8);
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }


        // Every slot shows the same literal "35", which does not follow any countdown value, such
        // as the 10 seconds Pause_10 uses.
        TextView secs1 = dialog.findViewById(R.id.secs01);

        secs1.setText("35");


        TextView secs2 = dialog.findViewById(R.id.secs02);

        secs2.setText("35");


        TextView secs3 = dialog.findViewById(R.id.secs03);

        secs3.setText("35");


        TextView secs4 = dialog.findViewById(R.id.secs04);

        secs4.setText("35");


        TextView secs5 = dialog.findViewById(R.id.secs05);

        secs5.setText("35");


        TextView secs6 = dialog.findViewById(R.id.secs06);

        secs6.setText("35");


        TextView secs7 = dialog.findViewById(R.id.secs07);

        secs7.setText("35");


        TextView secs8 = dialog.findViewById(R.id.secs08);

        secs8.setText("35");


        // Showing comes last, so all text and animations are in place before the dialog appears.
        // Because it is cancelable, back also closes it.
        dialog.show();
    }
}
