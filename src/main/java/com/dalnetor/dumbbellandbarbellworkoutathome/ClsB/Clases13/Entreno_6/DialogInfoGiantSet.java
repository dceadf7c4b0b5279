/*
 * Builds and immediately shows a dialog that lists the nine exercises of a giant set. Each row
 * gets a name from string resources, an animated GIF read from the app's assets, and a seconds
 * label of "35". All the work happens in the constructor and no state is kept afterwards, so
 * callers can discard the instance, as the rest screen does. A close icon dismisses the dialog,
 * and a tap outside also dismisses it because it is cancelable.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6;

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
     * Everything is set up before show() at the end, so the dialog never appears half-filled. The
     * context must be able to host a dialog window, for example an activity.
     */
    public DialogInfoGiantSet(Context context){
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView; Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        //CONECTAMOS CON EL XML.
        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final local dialog; that reference is all that keeps it
        // reachable for dismissal.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //NOMBRES EJERCICIOS.
        TextView textView01 = (TextView)dialog.findViewById(R.id.text01);
        // Each textNN view is paired with gifNN below through the same asset base name, for
        // example man_m9_1 for row 01 and man_m9_7 for row 02. Reordering a row means changing
        // both places.
        textView01.setText(R.string.man_m9_1);

        TextView textView02 = (TextView)dialog.findViewById(R.id.text02);
        textView02.setText(R.string.man_m9_7);

        TextView textView03 = (TextView)dialog.findViewById(R.id.text03);
        textView03.setText(R.string.man_m9_12);

        TextView textView04 = (TextView)dialog.findViewById(R.id.text04);
        textView04.setText(R.string.barra_m9_2);

        TextView textView05 = (TextView)dialog.findViewById(R.id.text05);
        textView05.setText(R.string.barra_m9_12);

        TextView textView06 = (TextView)dialog.findViewById(R.id.text06);
        textView06.setText(R.string.barra_m9_4);

        TextView textView07 = (TextView)dialog.findViewById(R.id.text07);
        textView07.setText(R.string.man_m9_6);

        TextView textView08 = (TextView)dialog.findViewById(R.id.text08);
        textView08.setText(R.string.man_m9_9);

        TextView textView09 = (TextView)dialog.findViewById(R.id.text09);
        textView09.setText(R.string.man_m9_5);

        //GIF.
        GifImageView gifView01 = (GifImageView)dialog.findViewById(R.id.gif01);
        try {
            // The whole GIF file is read into memory before it is handed to the view. If the asset
            // is missing or unreadable, the IOException is swallowed: that row's GIF stays blank
            // while the rest of the dialog still opens.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_1.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_7.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_12.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_2.gif"));
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_12.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_4.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_6.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_9.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        }catch (IOException ignored){}

        GifImageView gifView09 = (GifImageView)dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_5.gif"));
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        }catch (IOException ignored){}
        //SEGUNDOS.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        // The duration is a literal string rather than a resource, and all nine rows show the same
        // "35".
        secs01.setText("35");

        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = (TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        // This runs last, after all eighteen views have been filled.
        dialog.show();
    }
}
