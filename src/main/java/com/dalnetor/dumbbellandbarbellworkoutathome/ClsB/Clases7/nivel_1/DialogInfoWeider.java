/*
 * Builds and shows a dialog listing the same four exercises as the first-level routine screen.
 * Each row has its title, an animated GIF loaded from the app's assets and a fixed 35-second
 * label. Everything happens in the constructor, so creating an instance is the whole call, and the
 * object keeps no reference to the dialog afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1;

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

public class DialogInfoWeider {
    /**
     * The context supplies both the dialog window and the asset manager used for the GIFs. The
     * dialog can be cancelled, and the close icon dismisses it.
     */
    public DialogInfoWeider(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below. A missing one makes findViewById
        // return null, and the call that follows it would then throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView title01 = dialog.findViewById(R.id.text01);
        title01.setText(R.string.barra_m6_8);
        TextView title02 = dialog.findViewById(R.id.text02);
        title02.setText(R.string.man_m6_4);
        TextView title03 = dialog.findViewById(R.id.text03);
        title03.setText(R.string.barra_m6_3);
        TextView title04 = dialog.findViewById(R.id.text04);
        title04.setText(R.string.man_m6_8);

        // Load and play the GIFs from the assets.
        GifImageView img01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array before it is displayed. On an IOException the
        // block stops and that view shows no animation, while the remaining rows still load.
        try {
            InputStream inputStream = context.getAssets().open("barra_m6_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img01.setBytes(bytes);
            img01.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("man_m6_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img02.setBytes(bytes);
            img02.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("barra_m6_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img03.setBytes(bytes);
            img03.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("man_m6_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img04.setBytes(bytes);
            img04.startAnimation();
        } catch (IOException ex){
        }

        // These labels are display text only; nothing in this dialog times them or reacts to their
        // values.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        // Mostrar el diálogo
        dialog.show();
    }
}
