/*
 * Builds and shows a modal info card listing eight exercises for a two-muscle routine, each as a
 * name, an animated GIF and a fixed seconds value. All the work happens in the constructor: it
 * inflates the layout, fills the labels from string resources, loads each GIF from the app's
 * assets by file name, sets every seconds label and then shows the dialog. The object keeps no
 * state once built, so callers create it with a context and discard it. Pause_10 does this from
 * its info button after pausing its own countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16;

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

public class DialogInfoClase9Entreno9 {

    /**
     * Creating the instance is the only way to use it. The dialog is a local that only the close
     * listener captures, so nothing outside can dismiss or update it later.
     */
    public DialogInfoClase9Entreno9(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView. The transparent window
        // background lets the layout's own shape show instead of the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // This only dismisses the dialog. Because it is also cancelable, back or an outside tap
        // closes it the same way, and no callback reaches the caller in either case.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_1);

        TextView musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_2);

        //////////////////////////////////////////////////////////////////// TEXTOS

        TextView text01 = dialog.findViewById(R.id.text01);
        // Text slots and GIF slots share an index, so textNN must name the same exercise as the
        // asset loaded into gifNN. Each string resource name here matches its GIF file name, for
        // example text03 uses man_m1_5 and gif03 loads man_m1_5.gif.
        text01.setText(R.string.man_m1_1);
        TextView text02= dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_10);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_5);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_8);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m2_3);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m2_10);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m2_10);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m2_4);

        //////////////////////////////////////////////////////////////////// GIFs

        GifImageView gifView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read whole into a byte array before being handed to the view. A missing or
        // unreadable asset throws IOException, which is swallowed, so only that slot stays blank
        // and the rest of the dialog still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_10.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_8.gif"));
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gifView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_10.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_4.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException e) {
        }

        //////////////////////////////////////////////////////////////////// SECONDS

        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Every row shows the same literal "35". It is not computed from the exercise or from any
        // timer.
        secs01.setText("35");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // show comes last, so the dialog appears already filled in, and the close listener can
        // dismiss it at any point after this.
        dialog.show();
    }
}
