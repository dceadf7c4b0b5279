/*
 * Builds and shows, all inside one constructor call, a dialog with no title and a transparent
 * window background. It lists two muscle groups, each with four exercises, and each exercise has a
 * name, an animated GIF read from the app assets and a seconds label. The object keeps no state:
 * callers create it with new, and the dialog then lives on through its own listeners until the
 * close button or the back key dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6;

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
 * Has no fields or other methods, so creating an instance is the whole effect and the reference
 * returned by new can be dropped.
 */
public class DialogInfoClase9Entreno6 {


    /**
     * context supplies the string resources and the asset files and must be able to host a dialog,
     * such as an activity. Everything from setting the layout to show() happens here.
     */
    public DialogInfoClase9Entreno6(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Replaces the default window background with a transparent one, so only what the layout
        // itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view has to be set before any findViewById below, because those lookups
        // search this layout.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The close icon only dismisses the dialog, and setCancelable(true) above lets the back
        // key do the same.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView musculo1;
        // Header for the first muscle group. text01 to text04 below belong to it, and text05 to
        // text08 belong to the second header.
        String musculo1_String = context.getResources().getString(R.string.musculo_2);
        musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(musculo1_String);

        TextView musculo2;
        String musculo2_String = context.getResources().getString(R.string.musculo_9);
        musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(musculo2_String);

        TextView text01, text02, text03, text04, text05, text06, text07, text08;
        String m1e1 = context.getResources().getString(R.string.man_m2_1);
        text01 = dialog.findViewById(R.id.text01);
        text01.setText(m1e1);
        String m1e2 = context.getResources().getString(R.string.barra_m2_12);
        text02 = dialog.findViewById(R.id.text02);
        text02.setText(m1e2);
        String m1e3 = context.getResources().getString(R.string.man_m2_3);
        text03 = dialog.findViewById(R.id.text03);
        text03.setText(m1e3);
        String m1e4 = context.getResources().getString(R.string.barra_m2_2);
        text04 = dialog.findViewById(R.id.text04);
        text04.setText(m1e4);

        // The second group's four names pair by position with gif05 to gif08 below, so reordering
        // one list means reordering the asset names in step.
        String m2e1 = context.getResources().getString(R.string.man_m9_3);
        text05 = dialog.findViewById(R.id.text05);
        text05.setText(m2e1);
        String m2e2 = context.getResources().getString(R.string.man_m9_7);
        text06 = dialog.findViewById(R.id.text06);
        text06.setText(m2e2);
        String m2e3 = context.getResources().getString(R.string.barra_m9_1);
        text07 = dialog.findViewById(R.id.text07);
        text07.setText(m2e3);
        String m2e4 = context.getResources().getString(R.string.barra_m9_5);
        text08 = dialog.findViewById(R.id.text08);
        text08.setText(m2e4);


        // Each GIF block reads the whole asset into memory, hands the bytes to the view and then
        // starts the animation. Every block has its own try, so a missing or unreadable file
        // leaves only that one view without an animation while the others still load.
        GifImageView gif01;
        gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        byte[] bytes;
        try {
            // The asset file name matches the string resource name used for text01, which is how
            // each animation lines up with its label.
            bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02;
        gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes02;
        try {
            bytes02 = IOUtils.toByteArray(context.getAssets().open("barra_m2_12.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03;
        gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes03;
        try {
            bytes03 = IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04;
        gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes04;
        try {
            bytes04 = IOUtils.toByteArray(context.getAssets().open("barra_m2_2.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05;
        gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes05;
        try {
            bytes05 = IOUtils.toByteArray(context.getAssets().open("man_m9_3.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06;
        gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes06;
        try {
            bytes06 = IOUtils.toByteArray(context.getAssets().open("man_m9_7.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07;
        gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes07;
        try {
            bytes07 = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08;
        gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes08;
        try {
            bytes08 = IOUtils.toByteArray(context.getAssets().open("barra_m9_5.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight seconds labels get the same fixed text, written as literal strings rather than
        // read from a resource or a timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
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

        // show() comes last, so the dialog appears only after every label is filled and every
        // readable GIF is started.
        dialog.show();
    }
}
