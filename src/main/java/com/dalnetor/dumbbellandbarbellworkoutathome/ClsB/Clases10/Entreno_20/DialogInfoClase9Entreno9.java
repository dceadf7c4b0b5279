/*
 * Builds and immediately shows a modal info dialog for one workout, listing two muscle headings
 * and eight exercise rows, each pairing a label, an animated GIF read from the app's assets and a
 * seconds label. All work happens in the constructor, so callers create an instance only for its
 * side effect and need not keep the reference. The fields are filled there and read nowhere else
 * in the class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20;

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

public class DialogInfoClase9Entreno9 {

/**
 * Slot N of each of the three groups belongs to the same on-screen row, matched by the numeric
 * suffix of its view id.
 */
private GifImageView gif01, gif02, gif03, gif04, gif05, gif06, gif07, gif08;
private TextView secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;
private TextView text01, text02, text03, text04, text05, text06, text07, text08;
private TextView musculo1, musculo2;

    public DialogInfoClase9Entreno9(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout must hold every id looked up below; a missing one makes findViewById return
        // null and the following setText or setBytes call throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        musculo1 =  dialog.findViewById(R.id.musculo_1);
        musculo2 =  dialog.findViewById(R.id.musculo_2);
        musculo1.setText(R.string.musculo_1);
        musculo2.setText(R.string.musculo_2);

        // Rows 01 to 04 take string keys containing m1 and rows 05 to 08 keys containing m2, so
        // the first four sit under the musculo_1 heading and the last four under musculo_2.
        text01 =  dialog.findViewById(R.id.text01);
        text02 =  dialog.findViewById(R.id.text02);
        text03 =  dialog.findViewById(R.id.text03);
        text04 =  dialog.findViewById(R.id.text04);
        text05 =  dialog.findViewById(R.id.text05);
        text06 =  dialog.findViewById(R.id.text06);
        text07 =  dialog.findViewById(R.id.text07);
        text08 =  dialog.findViewById(R.id.text08);
        text01.setText(R.string.man_m1_1);
        text02.setText(R.string.barra_m1_10);
        text03.setText(R.string.man_m1_5);
        text04.setText(R.string.barra_m1_8);
        text05.setText(R.string.man_m2_3);
        text06.setText(R.string.barra_m2_10);
        text07.setText(R.string.man_m2_10);
        text08.setText(R.string.barra_m2_4);

        // Each GIF file name repeats the string key of the same row's text, so changing a row
        // means changing both. The whole asset is read into a byte array before display. If
        // opening or reading fails, the IOException is dropped and that image is left without
        // content or animation, while the rest of the dialog still appears.
        gif01 = dialog.findViewById(R.id.gif01);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gif01.setBytes(bytes);gif01.startAnimation();} catch (IOException ignored) {}

        gif02 = dialog.findViewById(R.id.gif02);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_10.gif"));
            gif02.setBytes(bytes);gif02.startAnimation();} catch (IOException ignored) {}

        gif03 = dialog.findViewById(R.id.gif03);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gif03.setBytes(bytes);gif03.startAnimation();} catch (IOException ignored) {}

        gif04 = dialog.findViewById(R.id.gif04);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_8.gif"));
           gif04.setBytes(bytes);gif04.startAnimation();} catch (IOException ignored) {}

        gif05 = dialog.findViewById(R.id.gif05);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif"));
           gif05.setBytes(bytes);gif05.startAnimation();} catch (IOException ignored) {}

        gif06 = dialog.findViewById(R.id.gif06);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
           gif06.setBytes(bytes);gif06.startAnimation();} catch (IOException ignored) {}

        gif07 = dialog.findViewById(R.id.gif07);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_10.gif"));
           gif07.setBytes(bytes);gif07.startAnimation();} catch (IOException ignored) {}

        gif08 = dialog.findViewById(R.id.gif08);
        try {byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_4.gif"));
           gif08.setBytes(bytes);gif08.startAnimation();} catch (IOException ignored) {}

        secs01 =  dialog.findViewById(R.id.secs01);
        secs02 =  dialog.findViewById(R.id.secs02);
        secs03 =  dialog.findViewById(R.id.secs03);
        secs04 =  dialog.findViewById(R.id.secs04);
        secs05 =  dialog.findViewById(R.id.secs05);
        secs06 =  dialog.findViewById(R.id.secs06);
        secs07 =  dialog.findViewById(R.id.secs07);
        secs08 =  dialog.findViewById(R.id.secs08);
        // Every row shows the same fixed value, 35, as literal text rather than a string resource.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");

        // Called only after every view is filled, so the dialog never appears half populated.
        dialog.show();
    }

}
