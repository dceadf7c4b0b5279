/*
 * Builds and immediately shows a title-less, cancelable dialog for a two-muscle session. It
 * inflates one layout, fills two muscle headings and eight exercise rows from string resources,
 * and loads a matching animated GIF from the app assets into each row. It also sets every row's
 * seconds label to 35. All the work happens in the constructor, so a caller only constructs the
 * object with a Context and keeps no reference. The dialog stays up until the close icon, back or
 * an outside tap dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10;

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

public class DialogInfoClase9Entreno10 {

    public DialogInfoClase9Entreno10(final Context context) {

        // The title feature is requested before setContentView, because Android only accepts
        // window features before content is set. The transparent window background lets only the
        // inflated layout's own drawing show.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon is the only in-layout way out; setCancelable(true) above also lets back
        // or an outside tap dismiss the dialog.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // The two headings name the muscles for the whole session; the eight rows below follow
        // them.
        TextView musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_4);

        TextView musculo2 = dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_5);

        // Rows text01 to text08 pair by position with gif01 to gif08 below. Each row's string
        // resource and its GIF asset share a base name, for example barra_m3_8 and barra_m3_8.gif,
        // so changing an exercise means changing both.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.barra_m3_8);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_26);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_10);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_15);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m3_4);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m3_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_10);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m3_25);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);

        // The GIF is read whole into memory from the assets folder and handed to the view as bytes
        // before its animation starts. If the asset is missing or unreadable, the IOException is
        // swallowed: that row shows no animation and the remaining rows still load.
        try {
            InputStream inputStream = context.getAssets().open("barra_m3_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);

        try {
            InputStream inputStream = context.getAssets().open("barra_m3_26.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);

        try {
            InputStream inputStream = context.getAssets().open("barra_m3_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("barra_m3_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("man_m3_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("man_m3_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("man_m3_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("man_m3_25.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight seconds labels get the same literal 35 rather than a resource value, and none
        // is tied to any timer.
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


        // show() comes last, so the dialog appears with every text and animation already set.
        dialog.show();
    }
}
