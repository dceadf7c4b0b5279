/*
 * Builds and immediately shows a modal dialog that describes a workout: two muscle labels, eight
 * exercise names, an animated GIF beside each name and the value 35 in each of the eight secs
 * fields. All the work happens in the constructor, so creating an instance is the whole call. The
 * caller keeps no reference, and the dialog stays up until it is dismissed. The context must be
 * able to host a dialog, such as the activity Pause_10 passes in.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3;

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

public class DialogInfoClase9Entreno1 {


    /**
     * Rows pair by index: text0N and gif0N show the same exercise, because each asset file name
     * matches the string resource name used for that row's text.
     */
    public DialogInfoClase9Entreno1(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android throws once
        // content has been added to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // With a transparent window background, only the layout's own background shows, without
        // the default dialog window fill.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrarDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the dialog. Pause_10 set isPaused before opening it, so
                // its countdown stays stopped until its own continuar button is tapped.
                dialog.dismiss();
            }
        });

        // TEXT MUSCLES
        TextView text1 = dialog.findViewById(R.id.musculo_1);
        text1.setText(R.string.musculo_1);
        TextView text2 = dialog.findViewById(R.id.musculo_2);
        text2.setText(R.string.musculo_8);

        // TEXT EXERCISES
        TextView textA = dialog.findViewById(R.id.text01);
        textA.setText(R.string.barra_m1_3);
        TextView textB = dialog.findViewById(R.id.text02);
        textB.setText(R.string.barra_m1_14);
        TextView textC = dialog.findViewById(R.id.text03);
        textC.setText(R.string.man_m1_5);
        TextView textD = dialog.findViewById(R.id.text04);
        textD.setText(R.string.man_m1_8);
        TextView textE = dialog.findViewById(R.id.text05);
        textE.setText(R.string.barra_m8_7);
        TextView textF = dialog.findViewById(R.id.text06);
        textF.setText(R.string.barra_m8_3);
        TextView textG = dialog.findViewById(R.id.text07);
        textG.setText(R.string.man_m8_10);
        TextView textH = dialog.findViewById(R.id.text08);
        textH.setText(R.string.man_m8_8);

        // GIFS
        GifImageView gifA = dialog.findViewById(R.id.gif01);
        byte[] dataA;
        try {
            // Each GIF is read fully from the app assets into memory and passed to the view as
            // bytes. If an asset is missing or unreadable, the IOException is swallowed and that
            // row shows no animation, while the other rows still load.
            dataA = IOUtils.toByteArray(context.getAssets().open("barra_m1_3.gif"));
            gifA.setBytes(dataA);
            gifA.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifB = dialog.findViewById(R.id.gif02);
        byte[] dataB;
        try {
            dataB = IOUtils.toByteArray(context.getAssets().open("barra_m1_14.gif"));
            gifB.setBytes(dataB);
            gifB.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifC = dialog.findViewById(R.id.gif03);
        byte[] dataC;
        try {
            dataC = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gifC.setBytes(dataC);
            gifC.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifD = dialog.findViewById(R.id.gif04);
        byte[] dataD;
        try {
            dataD = IOUtils.toByteArray(context.getAssets().open("man_m1_8.gif"));
            gifD.setBytes(dataD);
            gifD.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifE = dialog.findViewById(R.id.gif05);
        byte[] dataE;
        try {
            dataE = IOUtils.toByteArray(context.getAssets().open("barra_m8_7.gif"));
            gifE.setBytes(dataE);
            gifE.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifF = dialog.findViewById(R.id.gif06);
        byte[] dataF;
        try {
            dataF = IOUtils.toByteArray(context.getAssets().open("barra_m8_3.gif"));
            gifF.setBytes(dataF);
            gifF.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifG = dialog.findViewById(R.id.gif07);
        byte[] dataG;
        try {
            dataG = IOUtils.toByteArray(context.getAssets().open("man_m8_10.gif"));
            gifG.setBytes(dataG);
            gifG.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifH = dialog.findViewById(R.id.gif08);
        byte[] dataH;
        try {
            dataH = IOUtils.toByteArray(context.getAssets().open("man_m8_8.gif"));
            gifH.setBytes(dataH);
            gifH.startAnimation();
        } catch (IOException ignored) {

        }

        // SERIES
        TextView series1 = dialog.findViewById(R.id.secs01);
        // All eight rows get the same literal 35; nothing here is computed or read from
        // preferences.
        series1.setText("35");
        TextView series2 = dialog.findViewById(R.id.secs02);
        series2.setText("35");
        TextView series3 = dialog.findViewById(R.id.secs03);
        series3.setText("35");
        TextView series4 = dialog.findViewById(R.id.secs04);
        series4.setText("35");
        TextView series5 = dialog.findViewById(R.id.secs05);
        series5.setText("35");
        TextView series6 = dialog.findViewById(R.id.secs06);
        series6.setText("35");
        TextView series7 = dialog.findViewById(R.id.secs07);
        series7.setText("35");
        TextView series8 = dialog.findViewById(R.id.secs08);
        series8.setText("35");

        // show() runs last, so the dialog appears with every text and animation already set.
        dialog.show();
    }
}
