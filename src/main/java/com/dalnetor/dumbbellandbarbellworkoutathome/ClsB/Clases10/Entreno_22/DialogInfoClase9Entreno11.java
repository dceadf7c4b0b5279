/*
 * Builds and shows a title-less info dialog for one routine, and the constructor does all the
 * work, so callers just write `new DialogInfoClase9Entreno11(context)` and keep no reference. It
 * fills two muscle headings, eight exercise captions, eight animated GIFs read from the app's
 * assets and eight duration labels, then shows the dialog. Caption textNN, GIF gifNN and secsNN
 * share one index and describe the same exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22;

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

public class DialogInfoClase9Entreno11 {

    /**
     * The constructor does all the work: it inflates, fills and shows the dialog. Only the close
     * icon, the back key or other dismissal ends it; nothing is returned to the caller.
     */
    public DialogInfoClase9Entreno11(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The no-title feature must be requested before setContentView, or the window keeps its
        // default title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A cancelable dialog can also be dismissed with the back key, not only with the close
        // icon.
        dialog.setCancelable(true);

        // A transparent window background lets only the layout's own background show, without the
        // default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        close.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        // The two headings name the muscles whose exercises follow, in the same order as the m8
        // and m9 string groups below.
        final TextView musculo_1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_8);
        final TextView musculo_2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_9);


        // Texts 1–4 use m8 strings, matching musculo_1, and texts 5–8 use m9 strings, matching
        // musculo_2. Each group holds two "man" entries followed by two "barra" entries.
        final TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m8_1);
        final TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m8_15);

        final TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m8_9);
        final TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m8_7);

        final TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_6);
        final TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m9_7);

        final TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m9_10);
        final TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_12);


        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // playback. The file name matches the caption's string name, so gif01 plays man_m8_1.gif
        // under text01. An IOException is caught per block, so one unreadable asset leaves only
        // that view blank while the rest still load.
        GifImageView gifView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gifView1.setBytes(bytes);
            gifView1.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_15.gif"));
            gifView2.setBytes(bytes);
            gifView2.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_9.gif"));
            gifView3.setBytes(bytes);
            gifView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_7.gif"));
            gifView4.setBytes(bytes);
            gifView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_6.gif"));
            gifView5.setBytes(bytes);
            gifView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_7.gif"));
            gifView6.setBytes(bytes);
            gifView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_10.gif"));
            gifView7.setBytes(bytes);
            gifView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_12.gif"));
            gifView8.setBytes(bytes);
            gifView8.startAnimation();
        } catch (IOException ex) {
        }

        // Every slot shows the fixed text "35". These are labels only, and no timer in this dialog
        // reads or changes them.
        final TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        final TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        final TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        // show() runs after every view is filled, so the dialog first appears fully populated.
        dialog.show();

    }
}
