/*
 * Builds and immediately shows a modal info dialog for one workout: two muscle labels plus eight
 * exercise rows, each with a name from string resources, an animated GIF read from the app's
 * assets, and a fixed seconds text. All the work happens inside the constructor, so creating an
 * instance is the whole API, and callers such as the pause screen keep no reference. Views are
 * filled in a fixed order (muscles, names, GIFs, seconds) and only then is the dialog shown. The
 * close icon dismisses it, and because the dialog is cancelable the back key closes it too.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14;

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

public class DialogInfoClase9Entreno14 {

    /**
     * Needs a Context that can host a dialog window, such as an Activity. Each call creates and
     * shows a separate new dialog, so calling it twice stacks two dialogs.
     */
    public DialogInfoClase9Entreno14(Context context){
        final Dialog dialog = new Dialog(context);
        // With no title bar and a transparent window background, the layout's own shape defines
        // the visible card. The feature request has to come before setContentView, or Android
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Lookups go through the dialog's findViewById because these views belong to the dialog's
        // layout, not to the caller's screen.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // if button is clicked, close the custom dialog
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

            /* Musculos */
        TextView musculo_1 = (TextView)dialog.findViewById(R.id.musculo_1);
        // Labels are set from resource ids rather than literal text, so they follow the device
        // language.
        musculo_1.setText(R.string.musculo_2);

        TextView musculo_2 = (TextView)dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_1);
        /* Musculos */


                /* Ejercicio nombre */
                TextView ejercicio_01 = (TextView)dialog.findViewById(R.id.text01);
                // Each row's name, GIF and seconds views share the same number (text0n, gif0n,
                // secs0n). Each GIF file name matches the string resource name used for that row's
                // title, for example man_m2_1 and man_m2_1.gif.
                ejercicio_01.setText(R.string.man_m2_1);

                TextView ejercicio_02 = (TextView)dialog.findViewById(R.id.text02);
                ejercicio_02.setText(R.string.man_m2_2);

        TextView ejercicio_03 = (TextView)dialog.findViewById(R.id.text03);
        ejercicio_03.setText(R.string.barra_m2_10);

        TextView ejercicio_04 = (TextView)dialog.findViewById(R.id.text04);
        ejercicio_04.setText(R.string.barra_m2_17);

                TextView ejercicio_05 = (TextView)dialog.findViewById(R.id.text05);
                ejercicio_05.setText(R.string.man_m1_3);

                TextView ejercicio_06 = (TextView)dialog.findViewById(R.id.text06);
                ejercicio_06.setText(R.string.man_m1_7);

        TextView ejercicio_07 = (TextView)dialog.findViewById(R.id.text07);
        ejercicio_07.setText(R.string.barra_m1_4);

        TextView ejercicio_08 = (TextView)dialog.findViewById(R.id.text08);
        ejercicio_08.setText(R.string.barra_m1_11);

            /* Ejercicio nombre */

            /* Ejercicio GIF */

            GifImageView gifImageView1 = (GifImageView)dialog.findViewById(R.id.gif01);
            // The whole asset is read into a byte array and handed to the view, which then
            // animates it. If the asset cannot be opened or read, the IOException is swallowed:
            // that row shows no animation and the remaining rows still load.
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
                gifImageView1.setBytes(bytes);
                gifImageView1.startAnimation();
            } catch (IOException ex) {}

        GifImageView gifImageView2 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_2.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView3 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView4 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_17.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView5 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_3.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView6 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_7.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView7 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_4.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView8 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_11.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {}

            /* Ejercicio GIF */

            /* Text Secs */

            TextView segundos01 = (TextView)dialog.findViewById(R.id.secs01);
            // Every row shows the literal 35 rather than a resource value. The text is therefore
            // the same in all languages, and changing the duration means editing all eight places.
            segundos01.setText("35");

            TextView segundos02 = (TextView)dialog.findViewById(R.id.secs02);
            segundos02.setText("35");

        TextView segundos03 = (TextView)dialog.findViewById(R.id.secs03);
        segundos03.setText("35");

        TextView segundos04 = (TextView)dialog.findViewById(R.id.secs04);
        segundos04.setText("35");

            TextView segundos05 = (TextView)dialog.findViewById(R.id.secs05);
            segundos05.setText("35");

            TextView segundos06 = (TextView)dialog.findViewById(R.id.secs06);
            segundos06.setText("35");

        TextView segundos07 = (TextView)dialog.findViewById(R.id.secs07);
        segundos07.setText("35");

        TextView segundos08 = (TextView)dialog.findViewById(R.id.secs08);
        segundos08.setText("35");

            /* Text Secs */

        dialog.show();

    }



}
