/*
 * Builds and immediately shows a borderless, cancelable info dialog that lists two muscle headings
 * and eight exercises. Each exercise is paired with a looping GIF read from the app assets and a
 * fixed "35" seconds label. All the work happens in the constructor, so creating an instance is
 * the whole call and no reference needs to be kept. Besides normal cancelling, the close icon
 * dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11;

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

public class DialogInfoClase9Entreno3 {

    public DialogInfoClase9Entreno3(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView; once content has been added,
        // the dialog window rejects the request with an exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the shapes drawn by the layout itself form the
        // visible edges of the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Every findViewById here assumes the id exists in this layout; a missing id returns null,
        // and the next call on it throws NullPointerException.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The two headings name the muscle groups covered by the eight rows below.
        TextView musculo_1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_3);
        TextView musculo_2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_4);

        // Rows 01 to 08 alternate between two string families. Each textNN is matched by gifNN
        // below, which loads the asset with the same base name, so changing an exercise means
        // changing both the string and the file name.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m3_5);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_9);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m3_21);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_11);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_8);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // If the asset is absent or unreadable, the IOException is swallowed and that GIF view
        // stays empty. Each block is independent, so one failure does not skip the others or stop
        // the dialog from showing.
        try {
            // The whole file is read into memory because GifImageView is fed raw bytes rather than
            // a stream.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_9.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_11.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal "35". It is not a string resource and is not derived
        // from any timer.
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

        // Showing comes last so that all texts are set and animations started before the dialog
        // appears.
        dialog.show();
    }
}
