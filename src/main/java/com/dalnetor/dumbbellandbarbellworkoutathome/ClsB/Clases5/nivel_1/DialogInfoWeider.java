/*
 * Shows, in a cancellable dialog with no title, the same four-exercise summary that the level 1
 * screen builds: names, looping gifs read from the context's assets, and a 35-second label for
 * each. Everything is set up in the constructor and the dialog is shown at the end, so a caller
 * only creates an instance. The close icon is the only control, and the exercise rows have no
 * click handlers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoWeider {
    public DialogInfoWeider(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Colour 0 is transparent ARGB, so the custom layout's own background defines the dialog's
        // look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //EJERCICIOS
        TextView text01 = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);
        text01.setText(R.string.man_m8_1);
        text02.setText(R.string.man_m8_9);
        text03.setText(R.string.barra_m8_1);
        text04.setText(R.string.barra_m8_15);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each gif asset is read fully into memory before it is handed to its view; an IOException
        // is caught and ignored, so a missing asset leaves that view empty while the rest of the
        // dialog still appears.
        try {
            byte[] b_gif01 =  IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
            gif01.setBytes(b_gif01);
            gif01.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] b_gif02 =  IOUtils.toByteArray(context.getAssets().open("man_m8_9.gif"));
            gif02.setBytes(b_gif02);
            gif02.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] b_gif03 =  IOUtils.toByteArray(context.getAssets().open("barra_m8_1.gif"));
            gif03.setBytes(b_gif03);
            gif03.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] b_gif04 =  IOUtils.toByteArray(context.getAssets().open("barra_m8_15.gif"));
            gif04.setBytes(b_gif04);
            gif04.startAnimation();
        } catch (IOException e) {

        }

        // The 35 labels are fixed text matching the level 1 screen and are not linked to any
        // timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        dialog.show();
    }
}
