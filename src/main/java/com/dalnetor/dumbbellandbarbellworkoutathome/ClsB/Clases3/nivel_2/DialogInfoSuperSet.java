/*
 * Builds and immediately shows an untitled, cancelable dialog that describes a superset routine as
 * eight rows, each with a text, an animated GIF read from the app's assets, and a seconds label.
 * All the work happens in the constructor, so creating an instance is what displays the dialog. No
 * fields are kept: the dialog lives only through its own close listener. Each slot goes through
 * the same steps: find the view by its numbered id, fill it, and for GIFs read the whole asset
 * into bytes before starting the animation.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2;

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

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class DialogInfoSuperSet {

    /**
     * Called only for its side effect, as Pause_10 does from its info button. The context must be
     * able to host a Dialog, and its assets must hold the eight GIF files named below.
     */
    public DialogInfoSuperSet(final Context context) {
        // custom dialog
        final Dialog test = new Dialog(context);
        // The no-title feature has to be requested before setContentView. Android rejects window
        // feature requests once content has been added.
        test.requestWindowFeature(Window.FEATURE_NO_TITLE);
        test.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        test.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this content being set first; before that the
        // lookups would return null and the setText or setBytes calls would throw.
        test.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);
        ImageView cerrar = test.findViewById(R.id.buttonCerrar);
        // The close image dismisses the dialog. Because setCancelable(true) is set, the back key
        // dismisses it too.
        cerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                test.dismiss();
            }
        });

        // Rows 1 to 4 use man_m3_* strings and rows 5 to 8 use barra_m3_* strings. Each string
        // name matches the GIF asset in the same slot, so text03 shows man_m3_24 while gif03 plays
        // man_m3_24.gif.
        TextView text01 = test.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_2);
        TextView text02 = test.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_3);
        TextView text03 = test.findViewById(R.id.text03);
        text03.setText(R.string.man_m3_24);
        TextView text04 = test.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_15);
        TextView text05 = test.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_6);
        TextView text06 = test.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_1);
        TextView text07 = test.findViewById(R.id.text07);
        text07.setText(R.string.barra_m3_21);
        TextView text08 = test.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_17);

        GifImageView gifImageView01 = test.findViewById(R.id.gif01);
        try {
            // IOUtils.toByteArray reads the stream to its end, so setBytes gets the complete GIF
            // before startAnimation. If open or read throws, this slot stays blank and the
            // remaining slots still load.
            InputStream is = context.getAssets().open("man_m3_2.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView02 = test.findViewById(R.id.gif02);
        try {
            InputStream is = context.getAssets().open("man_m3_3.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView03 = test.findViewById(R.id.gif03);
        try {
            InputStream is = context.getAssets().open("man_m3_24.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView04 = test.findViewById(R.id.gif04);
        try {
            InputStream is = context.getAssets().open("man_m3_15.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView05 = test.findViewById(R.id.gif05);
        try {
            InputStream is = context.getAssets().open("barra_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView06 = test.findViewById(R.id.gif06);
        try {
            InputStream is = context.getAssets().open("barra_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView07 = test.findViewById(R.id.gif07);
        try {
            InputStream is = context.getAssets().open("barra_m3_21.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        }
        catch (java.io.IOException e) {}

        GifImageView gifImageView08 = test.findViewById(R.id.gif08);
        try {
            InputStream is = context.getAssets().open("barra_m3_17.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        }
        catch (java.io.IOException e) {}

        // All eight seconds labels get the fixed text "35"; no timer runs in this dialog.
        TextView timer01 = test.findViewById(R.id.secs01);
        timer01.setText("35");
        TextView timer02 = test.findViewById(R.id.secs02);
        timer02.setText("35");
        TextView timer03 = test.findViewById(R.id.secs03);
        timer03.setText("35");
        TextView timer04 = test.findViewById(R.id.secs04);
        timer04.setText("35");
        TextView timer05 = test.findViewById(R.id.secs05);
        timer05.setText("35");
        TextView timer06 = test.findViewById(R.id.secs06);
        timer06.setText("35");
        TextView timer07 = test.findViewById(R.id.secs07);
        timer07.setText("35");
        TextView timer08 = test.findViewById(R.id.secs08);
        timer08.setText("35");
        // The dialog is shown only after every view has been filled, so it never appears half
        // populated.
        test.show();
    }
}
