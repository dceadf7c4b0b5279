/*
 * Shows a cancelable, untitled popup that lists four exercises, each with its name, a looping GIF
 * read from assets and a fixed "35" label. All the work happens in the constructor, which builds
 * the dialog, fills it and shows it, so callers only need to construct the object.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4;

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

public class DialogInfoWeider {

    public DialogInfoWeider(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close button only dismisses the dialog; no other state is changed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_4);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_9);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_5);

        // Each GIF is read whole from the given context's assets into a byte array. If the asset
        // can't be opened or read, the IOException is swallowed and that view stays without
        // animation.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] sgif01 = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gif01.setBytes(sgif01);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] sgif02 = IOUtils.toByteArray(context.getAssets().open("man_m7_4.gif"));
            gif02.setBytes(sgif02);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] sgif03 = IOUtils.toByteArray(context.getAssets().open("barra_m7_9.gif"));
            gif03.setBytes(sgif03);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] sgif04 = IOUtils.toByteArray(context.getAssets().open("barra_m7_5.gif"));
            gif04.setBytes(sgif04);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        // Fixed label text, not derived from any timer or setting.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        // Shown last, after every view has been filled.
        dialog.show();
    }
}
