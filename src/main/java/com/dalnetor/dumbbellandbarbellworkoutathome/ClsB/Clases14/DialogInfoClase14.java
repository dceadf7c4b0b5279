/*
 * Builds and immediately shows a dialog that lists eight exercises, each row filled with a name
 * from string resources, an animated GIF read from the app's assets, and a fixed seconds label.
 * All the work happens in the constructor, so callers simply create an instance and drop the
 * reference, as Pause_10 does. The dialog owns its own views and does not report back to the
 * caller. Closing it through the close icon, the back key or a tap outside only dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14;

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

public class DialogInfoClase14 {
    public DialogInfoClase14(Context activity) {
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added. The transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_varios_musculos);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Besides this icon, setCancelable(true) above also lets back or an outside tap dismiss
        // the dialog. No other action is taken on close.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The nth text row and the nth GIF row use the same exercise, and each asset file is named
        // after its string resource. A row's text and animation therefore have to be changed
        // together to stay matched.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m2_1);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m7_1);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_1);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_1);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m1_2);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m7_12);

        // Each block reads the whole asset into memory and hands the bytes to the view before
        // starting playback. If an asset is missing or unreadable, the IOException is swallowed
        // and that view stays blank. Because every block has its own try, the remaining rows still
        // load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("man_m1_1.gif"));
            gifImageView01.setBytes(gifData);
            gifImageView01.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("man_m2_1.gif"));
            gifImageView02.setBytes(gifData);
            gifImageView02.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("man_m6_3.gif"));
            gifImageView03.setBytes(gifData);
            gifImageView03.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("man_m7_1.gif"));
            gifImageView04.setBytes(gifData);
            gifImageView04.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("barra_m8_1.gif"));
            gifImageView05.setBytes(gifData);
            gifImageView05.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("barra_m9_1.gif"));
            gifImageView06.setBytes(gifData);
            gifImageView06.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("barra_m1_2.gif"));
            gifImageView07.setBytes(gifData);
            gifImageView07.startAnimation();
        } catch (final IOException e) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] gifData = IOUtils.toByteArray(activity.getAssets().open("barra_m7_12.gif"));
            gifImageView08.setBytes(gifData);
            gifImageView08.startAnimation();
        } catch (final IOException e) {
        }

        // Every row shows the same literal "35". The value is not read from resources or derived
        // from the exercise.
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

        // The dialog is shown only after all rows are filled. Dismissing it sends nothing back, so
        // a caller that paused itself before opening it stays paused.
        dialog.show();
    }
}
