/*
 * Builds and immediately shows a dialog that describes a two-muscle-group routine of eight
 * exercises. It fills two muscle headings and eight exercise names from string resources, loads a
 * looping GIF for each exercise from the app's assets, and sets a fixed "35" time label on each of
 * the eight rows. Everything happens in the constructor and no reference is kept, so a caller
 * opens the dialog with a bare `new`.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12;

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
 * The class has no fields or methods besides its constructor; each instance exists only to build
 * one dialog.
 */
public class DialogInfoClase9Entreno5 {

    /**
     * The context must be able to host a dialog, such as an Activity, and it also supplies the
     * AssetManager that the GIFs are read from.
     */
    public DialogInfoClase9Entreno5(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView, because window features
        // cannot be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon only dismisses the dialog; being cancelable, it also closes on back or on
        // a touch outside.
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The two headings use the first and eighth muscle strings; rows text01 to text04 take the
        // m1 exercise names and rows text05 to text08 take the m8 ones, in the same order as the
        // GIF slots below.
        TextView mus1 = (TextView) dialog.findViewById(R.id.musculo_1);
        mus1.setText(R.string.musculo_1);

        TextView mus2 = (TextView) dialog.findViewById(R.id.musculo_2);
        mus2.setText(R.string.musculo_8);

        TextView tv_info01 = (TextView) dialog.findViewById(R.id.text01);
        tv_info01.setText(R.string.barra_m1_4);

        TextView tv_info02 = (TextView) dialog.findViewById(R.id.text02);
        tv_info02.setText(R.string.barra_m1_7);

        TextView tv_info03 = (TextView) dialog.findViewById(R.id.text03);
        tv_info03.setText(R.string.man_m1_16);

        TextView tv_info04 = (TextView) dialog.findViewById(R.id.text04);
        tv_info04.setText(R.string.man_m1_20);

        TextView tv_info05 = (TextView) dialog.findViewById(R.id.text05);
        tv_info05.setText(R.string.man_m8_1);

        TextView tv_info06 = (TextView) dialog.findViewById(R.id.text06);
        tv_info06.setText(R.string.man_m8_14);

        TextView tv_info07 = (TextView) dialog.findViewById(R.id.text07);
        tv_info07.setText(R.string.barra_m8_5);

        TextView tv_info08 = (TextView) dialog.findViewById(R.id.text08);
        tv_info08.setText(R.string.barra_m8_2);


        // Each GIF asset shares its base name with the string resource of the same row. The file
        // is read whole into memory, handed to the view, and the animation is started. If the
        // asset cannot be opened, the IOException is dropped, that slot stays blank and the
        // remaining rows still load.
        String ejer1 = "barra_m1_4.gif";
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer1));
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Slot gif02 pairs with text02. The same pairing holds for every slot up to gif08 and
        // text08.
        String ejer2 = "barra_m1_7.gif";
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer2));
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ex) {

        }

        String ejer3 = "man_m1_16.gif";
        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer3));
            gifImageView2.setBytes(bytes1);
            gifImageView2.startAnimation();
        } catch (IOException ex) {

        }

        String ejer4 = "man_m1_20.gif";
        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer4));
            gifImageView3.setBytes(bytes1);
            gifImageView3.startAnimation();
        } catch (IOException ex) {

        }

        // This is the first exercise of the second muscle group; slots gif05 to gif08 follow the
        // m8 names.
        String ejer5 = "man_m8_1.gif";
        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer5));
            gifImageView4.setBytes(bytes1);
            gifImageView4.startAnimation();
        } catch (IOException ex) {

        }

        String ejer6 = "man_m8_14.gif";
        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer6));
            gifImageView5.setBytes(bytes1);
            gifImageView5.startAnimation();
        } catch (IOException ex) {

        }

        String ejer7 = "barra_m8_5.gif";
        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer7));
            gifImageView6.setBytes(bytes1);
            gifImageView6.startAnimation();
        } catch (IOException ex) {

        }

        String ejer8 = "barra_m8_2.gif";
        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open(ejer8));
            gifImageView7.setBytes(bytes1);
            gifImageView7.startAnimation();
        } catch (IOException ex) {

        }

        // All eight secs labels receive the same literal "35" as plain text, so no number
        // formatting or locale handling is involved.
        String reps11 = "35";
        TextView txt11 = (TextView) dialog.findViewById(R.id.secs01);
        txt11.setText(reps11);

        String reps12 = "35";
        TextView txt12 = (TextView) dialog.findViewById(R.id.secs02);
        txt12.setText(reps12);

        String reps13 = "35";
        TextView txt13 = (TextView) dialog.findViewById(R.id.secs03);
        txt13.setText(reps13);

        String reps14 = "35";
        TextView txt14 = (TextView) dialog.findViewById(R.id.secs04);
        txt14.setText(reps14);

        String reps21 = "35";
        TextView txt21 = (TextView) dialog.findViewById(R.id.secs05);
        txt21.setText(reps21);


        String reps22 = "35";
        TextView txt22 = (TextView) dialog.findViewById(R.id.secs06);
        txt22.setText(reps22);


        String reps23 = "35";
        TextView txt23 = (TextView) dialog.findViewById(R.id.secs07);
        txt23.setText(reps23);

        String reps24 = "35";
        TextView txt24 = (TextView) dialog.findViewById(R.id.secs08);
        txt24.setText(reps24);


        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();

    }

}
