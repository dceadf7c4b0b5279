/*
 * Builds and shows an info dialog listing eight exercises for two muscle groups. Each row pairs a
 * string resource with a GIF read from assets and a fixed value. All work happens in the
 * constructor: it inflates the layout, fills every label and GIF view, and then shows the dialog,
 * so nothing is kept afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10;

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
 * Has no fields or methods. Constructing it is what opens the dialog, so the instance can be
 * thrown away, as Pause_10 does.
 */
public class DialogInfoClase9Entreno2 {

    /**
     * The context must be able to host a dialog, such as an activity. It supplies both the window
     * and the asset manager for the GIFs. Every id looked up below must exist in the layout, or
     * the setText and setBytes calls on a null view will throw.
     */
    public DialogInfoClase9Entreno2(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Must come before setContentView for the feature request to apply. Together with the
        // transparent background two lines below, only the layout's own drawing is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close image only dismisses. A caller that paused something before opening the dialog
        // has to resume it on its own.
        ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        dialogButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }});

        // The header strings musculo_2 and musculo_9 match the m2 and m9 groups of the rows below.
        TextView musculo_1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_2);

        TextView musculo_2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_9);

        // Rows 01 to 04 use m2 strings and rows 05 to 08 use m9 strings. Each textNN uses the same
        // resource name as the GIF file loaded into gifNN, so text01 shows man_m2_1 and gif01
        // loads man_m2_1.gif. Changing a row means changing both.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_3);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_5);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_17);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_8);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_1);

        // Each GIF is read whole into memory, handed to the view and started. If the asset cannot
        // be opened, the IOException is caught, that view stays blank, and the later rows still
        // load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_3.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_8.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // All eight secs labels get the same literal 35 rather than a resource, so a change has to
        // be made in each call.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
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

        // Shown last, after every view is filled.
        dialog.show();
    }
}
