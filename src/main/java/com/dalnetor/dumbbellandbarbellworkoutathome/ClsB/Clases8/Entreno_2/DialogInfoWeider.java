/*
 * Builds and shows a dialog that previews one routine, listing four exercises by name with a
 * looping GIF and a fixed "35" count for each. All the work happens in the constructor, which
 * needs only a Context for the dialog and for reading assets.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2;

import android.app.Dialog;
import android.content.Context;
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
    /**
     * Nothing refers to the dialog after show(), so creating an instance is enough to display it;
     * dismissing it is up to the user.
     */
    public DialogInfoWeider(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key or a tap outside can also dismiss it, besides the close
        // button.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);

        //botonCerrar
        ImageView botonCerrar = dialog.findViewById(R.id.buttonCerrar);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // ejercicios ////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView text01 = dialog.findViewById(R.id.text01);
        // The first two entries here use a different pair of exercise strings and GIF assets than
        // the activity in this package, while the last two are the same.
        text01.setText(R.string.man_m1_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m1_6);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m2_10);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_14);

        // gif ////////////////////////////////////////////////////////////////////////////////////////////////////
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array from the context's assets. A missing or
        // unreadable file is ignored, and that slot is shown without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_6.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_14.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        // series ////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // The counts are fixed text, the same value as in the activity's list.
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        // Shown only after every view has been filled, so the dialog never appears half set up.
        dialog.show();
    }
}
