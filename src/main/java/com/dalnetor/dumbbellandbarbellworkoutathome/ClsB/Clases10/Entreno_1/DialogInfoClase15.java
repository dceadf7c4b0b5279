/*
 * Builds and immediately shows a dialog with no title bar. The dialog lists eight rows, and each
 * row gets a string resource, an animated GIF read from the app's assets, and the same text "35".
 * All the work happens in the constructor: the layout is inflated, views are looked up by id and
 * filled in order, and show() runs last. A caller only needs to construct it with a Context, and
 * the object it returns holds no state.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1;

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

/**
 * The class has no fields and no methods apart from the constructor, so an instance is useful only
 * for the side effect of building and showing the dialog.
 */
public class DialogInfoClase15 {
    /**
     * Pause_10 passes its own activity instance as the context and discards the created object
     * straight away.
     */
    public DialogInfoClase15(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // FEATURE_NO_TITLE must be requested before setContentView, or the window rejects it. The
        // transparent window background leaves only what the layout itself draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout has to be set before any findViewById call; otherwise every lookup below
        // returns null and the first setText throws.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The close icon dismisses the dialog, and because the dialog is cancelable, the back key
        // also dismisses it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each textNN slot gets one string resource by id, so changing a row means editing both
        // its text id here and its GIF asset name in the matching gifNN block below.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_6);
        TextView text03= (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_11);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_5);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_4);
        TextView text06= (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_21);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m3_15);
        // A single variable is reused for all eight GIF views, and each block rebinds it to its
        // own id before loading.
        GifImageView gifImageView;
        gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each asset is read whole into memory with IOUtils.toByteArray and handed to the view as
        // bytes. If opening or reading throws IOException, the empty catch swallows it, that view
        // shows no animation, and the next block still runs.
        try {
            InputStream inputStreamwpg = context.getAssets().open("barra_m3_27.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStreamwpg = context.getAssets().open("man_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStreamwpg = context.getAssets().open("barra_m3_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStreamwpg = context.getAssets().open("man_m3_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStreamwpg = context.getAssets().open("barra_m3_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStreamwpg = context.getAssets().open("barra_m3_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStreamwpg = context.getAssets().open("man_m3_21.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStreamwpg = context.getAssets().open("man_m3_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStreamwpg);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // All eight secsNN views receive the same literal string "35" through setText with a
        // String, not a resource id.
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
        // show() runs only after every view is filled, so the dialog never appears half populated.
        dialog.show();
    }
}
