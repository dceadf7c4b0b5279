/*
 * Builds and shows a dismissable, untitled dialog that lists the nine exercises of a giant set,
 * each with a name, an animated GIF read from the app's assets and a seconds label. All the work
 * happens in the constructor: it configures the dialog, sets its layout, fills slots 01 to 09 and
 * then shows it. The object keeps no state; afterwards the dialog is reachable only through its
 * window and the close button's listener.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3;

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
    public DialogInfoGiantSet(Context context) {

        //DIALOGO DEL DETALLE COMPLETO DEL ENTRENAMIENTO

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView; Android throws if a feature is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets only the layout's own drawn shape show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below looks up ids in this layout; an id it lacks returns null, and
        // the next setText or setOnClickListener call then throws NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog so the close icon can dismiss it;
        // setCancelable(true) also lets the back key close it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Slots pair by number: textNN, gifNN and secsNN describe one exercise, so a name string
        // here must match the asset loaded for the same slot below (slot 03 uses man_m1_22 for
        // both).
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m1_7);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_22);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_2);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m1_4);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m1_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m1_16);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m1_21);

        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.barra_m1_13);

        //GIF

        GifImageView lv01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory and handed to the view as bytes; if the asset is
        // missing or unreadable, the IOException is swallowed, that slot's view stays empty and
        // the remaining slots still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            lv01.setBytes(bytes);
            lv01.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_7.gif"));
            lv02.setBytes(bytes);
            lv02.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_22.gif"));
            lv03.setBytes(bytes);
            lv03.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_2.gif"));
            lv04.setBytes(bytes);
            lv04.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_4.gif"));
            lv05.setBytes(bytes);
            lv05.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_7.gif"));
            lv06.setBytes(bytes);
            lv06.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_16.gif"));
            lv07.setBytes(bytes);
            lv07.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_21.gif"));
            lv08.setBytes(bytes);
            lv08.startAnimation();
        } catch (IOException ex) {}

        GifImageView lv09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_13.gif"));
            lv09.setBytes(bytes);
            lv09.startAnimation();
        } catch (IOException ex) {}


        // Every slot shows the literal text "35" as its seconds; nothing here parses these labels
        // or times anything with them.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        String tiemp1 = "35";
        secs01.setText(tiemp1);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        String tiemp2 = "35";
        secs02.setText(tiemp2);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        String tiemp3 = "35";
        secs03.setText(tiemp3);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        String tiemp4 = "35";
        secs04.setText(tiemp4);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        String tiemp5 = "35";
        secs05.setText(tiemp5);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        String tiemp6 = "35";
        secs06.setText(tiemp6);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        String tiemp7 = "35";
        secs07.setText(tiemp7);
        TextView secs08 = dialog.findViewById(R.id.secs08);
        String tiemp8 = "35";
        secs08.setText(tiemp8);
        TextView secs09 = dialog.findViewById(R.id.secs09);
        String tiemp9 = "35";
        secs09.setText(tiemp9);

        // show runs last, so the dialog first appears with every slot already filled.
        dialog.show();
    }
}
