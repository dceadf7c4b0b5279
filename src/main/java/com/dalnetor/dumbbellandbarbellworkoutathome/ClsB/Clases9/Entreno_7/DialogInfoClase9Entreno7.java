/*
 * Builds and immediately shows a dialog with two muscle headings and eight exercise slots. Each
 * slot gets a name string, an animated GIF read from the app's assets, and the same fixed text in
 * its secs view. All the work happens in the constructor, so callers create an instance only for
 * its side effect and need not keep it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7;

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

public class DialogInfoClase9Entreno7 {

    /**
     * Needs a Context that can host a window, such as an Activity. The dialog is already showing
     * when the constructor returns.
     */
    public DialogInfoClase9Entreno7(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves visible only what the layout itself draws, with
        // no default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout. A missing id makes findViewById
        // return null, and the setText or setBytes call that follows would then throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close image dismisses explicitly, and setCancelable(true) above also lets the back
        // key dismiss the dialog.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.musculo_1)).setText(R.string.musculo_3);
        ((TextView) dialog.findViewById(R.id.musculo_2)).setText(R.string.musculo_4);

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.man_m3_1);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.barra_m3_1);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.man_m3_5);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.barra_m3_4);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.barra_m3_20);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.man_m3_7);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.man_m3_10);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.barra_m3_15);

        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // the animation. An IOException, such as one from a misspelled file name, is swallowed, so
        // only that slot stays blank and the rest of the dialog still loads.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        // Asset names follow the string resources set for the same slot above, so text02 and gif02
        // both use barra_m3_1.
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_4.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_20.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");

        // Because showing comes last, every text and GIF is set before the window appears.
        dialog.show();
    }
}
