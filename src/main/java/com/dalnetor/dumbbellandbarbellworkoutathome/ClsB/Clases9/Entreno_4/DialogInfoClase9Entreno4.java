/*
 * Builds and shows, from its constructor alone, a dialog that lists eight exercises under two
 * muscle headings. Each row gets a name string, an animated GIF read from the app assets, and a
 * fixed seconds label. The asset file name matches the string's resource name. The dialog is shown
 * as the last step, so a caller only has to construct the object and can then discard it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4;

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

public class DialogInfoClase9Entreno4 {

    public DialogInfoClase9Entreno4(Context context) {

        // Final because the close-button listener below captures it to dismiss this same dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also closes the dialog without the close icon.
        dialog.setCancelable(true);
        // Clears the default window background so only the layout's own drawing shows around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // The first heading gets text01–text04 (two man_ and two barra_ entries of the m7 group).
        // The second heading gets text05–text08 (the m6 group).
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_7);
        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_6);

        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_7);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_14);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m6_3);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m6_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_10);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_5);

        // The gif01–gif08 blocks pair up with text01–text08, so changing a row means changing the
        // string id and the asset name together. Each block reads the whole asset into a byte
        // array before giving it to the view. If the asset cannot be opened or read, the
        // IOException is ignored: that row shows no animation and the remaining rows still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_7.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) { }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_14.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) { }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) { }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_5.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) { }

        // Every row shows the same fixed value of 35. These labels are plain text and are not tied
        // to any timer in this class.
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

        // Called last so every view is filled before the dialog appears. The constructor keeps no
        // reference, so only the close listener and cancelation end the dialog.
        dialog.show();
    }
}
