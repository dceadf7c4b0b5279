/*
 * Builds and shows, entirely from the constructor, a cancelable dialog with no title and a
 * transparent window background, filled from the layout
 * cuadro_dialogo_tipo_rutina_weider_dos_musculos. It sets two header labels and eight exercise
 * name slots, feeds eight GifImageViews the bytes of same-named asset files, and sets all eight
 * seconds labels to "35". The dialog is shown only after every view is filled. A caller just
 * constructs the object and keeps no reference, because the close icon's listener dismisses the
 * dialog itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1;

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

public class DialogInfoClase9Entreno1  {
    public  DialogInfoClase9Entreno1 (final Context context){
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout line; setCancelable(true) also lets back or an outside
        // touch close the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every findViewById below searches this layout, so each id used here must exist in it.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        //CERRAR
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener captures the final local dialog, which is why dialog is
                // declared final.
                dialog.dismiss();
            }
        });

        //MUSCULO
        TextView musculo01 = (TextView) dialog.findViewById(R.id.musculo_1);
        // The two headers match the two groups of four exercises below: slots 01–04 go with
        // musculo_1, and slots 05–08, marked m8, go with musculo_8.
        musculo01.setText(R.string.musculo_1);
        TextView musculo02 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo02.setText(R.string.musculo_8);

        //EJERCICIO
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Each text slot's string name matches the asset loaded into the gif with the same number,
        // for example text01 gets barra_m1_3 and gif01 gets barra_m1_3.gif, so an exercise change
        // needs both edits.
        text01.setText(R.string.barra_m1_3);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_14);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_5);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m1_8);
        //m8
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_7);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m8_3);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m8_10);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m8_8);

        //GIF
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The asset is read from the APK assets folder, and IOUtils.toByteArray drains the
            // whole stream into memory before setBytes hands it to the view. If open or the read
            // throws IOException, the catch leaves that gif empty and the dialog still opens with
            // the other views.
            InputStream inputStream = context.getAssets().open("barra_m1_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("barra_m1_14.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("man_m1_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("man_m1_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        //m8
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        // The second group repeats the same load steps for gif05–gif08, which pair with
        // text05–text08.
        try {
            InputStream inputStream = context.getAssets().open("barra_m8_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("barra_m8_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("man_m8_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("man_m8_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }


        //TIME
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Each seconds label gets the literal "35" rather than a resource, so changing a time
        // means editing each of the eight lines.
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        //m8
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // show comes last, so the dialog appears already filled.
        dialog.show();
    }
}
