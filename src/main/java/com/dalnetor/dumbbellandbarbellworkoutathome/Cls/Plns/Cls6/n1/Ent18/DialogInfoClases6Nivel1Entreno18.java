/*
 * Builds and shows a modal info dialog that lists fifteen workout rows, each made of a name from a
 * string resource, a looping GIF read from the assets folder, and a fixed "35" label. All the work
 * happens in the constructor: it creates the Dialog, fills the rows, wires the close icon, and
 * shows it. The object keeps no state and exposes nothing, so callers create it only for its side
 * effect. Rows are matched by index: text0N, gif0N and secs0N in the layout form one row, and each
 * row's asset file has the same name as its string key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18;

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
 * Holds no fields; once the constructor returns, the Dialog lives on only through the window
 * system and the close listener that captures it.
 */
public class DialogInfoClases6Nivel1Entreno18 {

    /**
     * The context must be able to host a dialog window, as an Activity can; P10 passes itself
     * here.
     */
    public DialogInfoClases6Nivel1Entreno18(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features have to be requested before setContentView, which the platform enforces,
        // so this call must stay above the layout line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Clearing the window background lets the dialog layout draw its own shape instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close icon dismisses the dialog; because setCancelable(true) is set, the back key
        // also cancels it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Row names in order: z78, z39, z51, z12, z45, z11, z15, z78, z78, z38, z22, z74, z45,
        // z33, z79. Editing a row means changing this string and the GIF asset of the same index
        // together.
        TextView ejercicio1 = dialog.findViewById(R.id.text01);
        ejercicio1.setText(R.string.z78);
        TextView ejercicio2 = dialog.findViewById(R.id.text02);
        ejercicio2.setText(R.string.z39);
        TextView ejercicio3 = dialog.findViewById(R.id.text03);
        ejercicio3.setText(R.string.z51);
        TextView ejercicio4 = dialog.findViewById(R.id.text04);
        ejercicio4.setText(R.string.z12);
        TextView ejercicio5 = dialog.findViewById(R.id.text05);
        ejercicio5.setText(R.string.z45);
        TextView ejercicio6 = dialog.findViewById(R.id.text06);
        ejercicio6.setText(R.string.z11);
        TextView ejercicio7 = dialog.findViewById(R.id.text07);
        ejercicio7.setText(R.string.z15);
        TextView ejercicio8 = dialog.findViewById(R.id.text08);
        // Rows 8 and 9 show z78 again, like row 1, and rows 5 and 13 both show z45, so the list
        // repeats exercises rather than holding fifteen distinct ones.
        ejercicio8.setText(R.string.z78);
        TextView ejercicio9 = dialog.findViewById(R.id.text09);
        ejercicio9.setText(R.string.z78);
        TextView ejercicio10 = dialog.findViewById(R.id.text10);
        ejercicio10.setText(R.string.z38);
        TextView ejercicio11 = dialog.findViewById(R.id.text11);
        ejercicio11.setText(R.string.z22);
        TextView ejercicio12 = dialog.findViewById(R.id.text12);
        ejercicio12.setText(R.string.z74);
        TextView ejercicio13 = dialog.findViewById(R.id.text13);
        ejercicio13.setText(R.string.z45);
        TextView ejercicio14 = dialog.findViewById(R.id.text14);
        ejercicio14.setText(R.string.z33);
        TextView ejercicio15 = dialog.findViewById(R.id.text15);
        ejercicio15.setText(R.string.z79);

        GifImageView gifView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is read whole into a byte array and handed to the view, which then starts
        // animating. If the asset can't be opened or read, the IOException is swallowed, that row
        // has no animation, and the dialog still opens.
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView1.setBytes(bytes);
            gifView1.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView2.setBytes(bytes);
            gifView2.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z51.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView3.setBytes(bytes);
            gifView3.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView4.setBytes(bytes);
            gifView4.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView5.setBytes(bytes);
            gifView5.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView6.setBytes(bytes);
            gifView6.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView7.setBytes(bytes);
            gifView7.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            // Repeated names are opened and decoded again for each row, so z78.gif is read three
            // times, once for each of rows 1, 8 and 9.
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView8.setBytes(bytes);
            gifView8.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView9.setBytes(bytes);
            gifView9.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView11.setBytes(bytes);
            gifView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView12.setBytes(bytes);
            gifView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView13.setBytes(bytes);
            gifView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView14.setBytes(bytes);
            gifView14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z79.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView15.setBytes(bytes);
            gifView15.startAnimation();
        } catch (IOException ex) {
        }

        // All fifteen rows get the same literal "35"; it is not taken from a resource or from the
        // calling screen.
        TextView sec01 = dialog.findViewById(R.id.secs01);
        sec01.setText("35");
        TextView sec02 = dialog.findViewById(R.id.secs02);
        sec02.setText("35");
        TextView sec03 = dialog.findViewById(R.id.secs03);
        sec03.setText("35");
        TextView sec04 = dialog.findViewById(R.id.secs04);
        sec04.setText("35");
        TextView sec05 = dialog.findViewById(R.id.secs05);
        sec05.setText("35");
        TextView sec06 = dialog.findViewById(R.id.secs06);
        sec06.setText("35");
        TextView sec07 = dialog.findViewById(R.id.secs07);
        sec07.setText("35");
        TextView sec08 = dialog.findViewById(R.id.secs08);
        sec08.setText("35");
        TextView sec09 = dialog.findViewById(R.id.secs09);
        sec09.setText("35");
        TextView sec10 = dialog.findViewById(R.id.secs10);
        sec10.setText("35");
        TextView sec11 = dialog.findViewById(R.id.secs11);
        sec11.setText("35");
        TextView sec12 = dialog.findViewById(R.id.secs12);
        sec12.setText("35");
        TextView sec13 = dialog.findViewById(R.id.secs13);
        sec13.setText("35");
        TextView sec14 = dialog.findViewById(R.id.secs14);
        sec14.setText("35");
        TextView sec15 = dialog.findViewById(R.id.secs15);
        sec15.setText("35");

        // Showing happens last, after every row has its text, GIF and label.
        dialog.show();
    }

}
