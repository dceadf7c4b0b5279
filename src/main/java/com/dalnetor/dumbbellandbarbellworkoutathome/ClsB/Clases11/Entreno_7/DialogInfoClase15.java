/*
 * Builds and immediately shows an untitled, cancellable dialog that lists eight exercises, each
 * row pairing a name, a looping GIF read from the app's assets and a fixed seconds label.
 * Everything happens inside the constructor: the dialog is a local variable, the close icon
 * dismisses it, and no state outlives the call. A caller displays it simply by constructing the
 * class with a context, as the pause screen does from its info button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7;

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
 * Holds no fields, so the constructed instance carries nothing; callers can ignore the reference
 * once the constructor returns.
 */
public class DialogInfoClase15 {

    public DialogInfoClase15(Context c) {
        Dialog dialog = new Dialog(c);
        // The title feature has to be requested before setContentView, and the transparent window
        // background lets the layout's own shape show instead of the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close icon, this lets the back key dismiss the dialog.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The numbered ids pair up by index: text01 to text08 here match gif01 to gif08 and secs01
        // to secs08 further down.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_6);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_11);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_5);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_4);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_21);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m3_15);

        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        // Each GIF is read completely into a byte array with IOUtils and handed to the view as
        // bytes; if opening or reading fails, the IOException is caught, that view gets no bytes
        // and no animation, and the remaining rows still load.
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("barra_m3_27.gif"));
            gifImageView.setBytes(x);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("man_m3_6.gif"));
            gifImageView2.setBytes(x);
            gifImageView2.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("barra_m3_11.gif"));
            gifImageView3.setBytes(x);
            gifImageView3.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("man_m3_5.gif"));
            gifImageView4.setBytes(x);
            gifImageView4.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("barra_m3_4.gif"));
            gifImageView5.setBytes(x);
            gifImageView5.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("barra_m3_17.gif"));
            gifImageView6.setBytes(x);
            gifImageView6.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("man_m3_21.gif"));
            gifImageView7.setBytes(x);
            gifImageView7.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] x = IOUtils.toByteArray(c.getAssets().open("man_m3_15.gif"));
            gifImageView8.setBytes(x);
            gifImageView8.startAnimation();
        } catch (IOException e) {}

        // Every row shows the same literal value 35; nothing else in the dialog computes or
        // changes it.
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

        // Shown only after every view is filled, so the dialog first appears complete.
        dialog.show();
    }
}
