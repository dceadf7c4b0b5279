/*
 * Builds and shows a borderless, cancelable dialog listing one routine: two muscle labels, then
 * eight exercise rows, each with a name, a looping gif read from the app's assets and a seconds
 * label. All work happens in the constructor and the instance keeps no state, so a caller only has
 * to construct it with a Context for the dialog to appear. The dialog dismisses itself from its
 * close icon or, being cancelable, by back or an outside touch.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10;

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

public class DialogInfoClase9Entreno3 {

    /**
     * Looks every view up inside the dialog's own layout, so the layout must contain all the ids
     * used below or the matching lookup returns null and the following call throws.
     */
    public DialogInfoClase9Entreno3(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView musculo_01 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo_01.setText(R.string.musculo_3);
        TextView musculo_02 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo_02.setText(R.string.musculo_4);

        //TextView texto
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Rows pair by number: textNN gets the string whose name matches the asset file loaded
        // into gifNN, alternating man_ and barra_ entries.
        text01.setText(R.string.man_m3_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m3_5);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_9);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m3_21);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_11);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_8);

        // gif
        GifImageView gifImageView;
        gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each gif has its own try block, so a missing or unreadable asset leaves only that view
        // without animation while the other seven still load.
        try {
            // The whole file is read into memory as a byte array before being handed to the view.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2;
        gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3;
        gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4;
        gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_9.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5;
        gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6;
        gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView7;
        gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_11.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView8;
        gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        //TextView secs
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row shows the same fixed value of 35; nothing in this dialog counts these down.
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        // Showing last means all text and gifs are already set when the dialog first appears.
        dialog.show();

    }
}
