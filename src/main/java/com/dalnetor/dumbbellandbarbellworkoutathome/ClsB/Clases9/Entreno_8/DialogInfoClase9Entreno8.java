/*
 * Builds and immediately shows a cancelable, title-less dialog that lists eight exercises under
 * two heading labels. Each row pairs a text label, an animated GIF read from the app's assets and
 * a seconds label. The constructor does all the work and keeps no state. The dialog closes through
 * its close icon, or by the usual cancel actions because it is cancelable.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8;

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
 * Used only for the side effect of its constructor. The caller in Pause_10 never uses the returned
 * object.
 */
public class DialogInfoClase9Entreno8 {

    /**
     * context must be able to host a Dialog. The caller passes its Activity.
     */
    public DialogInfoClase9Entreno8(Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise Android throws when
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout. findViewById would return null, and
        // the next setText or setBytes call would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The two headings take musculo_7 and musculo_6. Rows 1 to 4 use m7 resources and rows 5
        // to 8 use m6 resources, so each heading has four rows.
        TextView textView = (TextView) dialog.findViewById(R.id.musculo_1);

        textView.setText(R.string.musculo_7);
        TextView textView_ = (TextView) dialog.findViewById(R.id.musculo_2);

        textView_.setText(R.string.musculo_6);

        // Views with the same suffix form one row. Each label's string resource shares its name
        // with the GIF file loaded into that row, for example man_m7_1 and "man_m7_1.gif".
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);

        text01.setText(R.string.man_m7_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);

        text02.setText(R.string.man_m7_34);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);

        text03.setText(R.string.barra_m7_12);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);

        text04.setText(R.string.barra_m7_17);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);

        text05.setText(R.string.man_m6_13);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);

        text06.setText(R.string.man_m6_7);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);

        text07.setText(R.string.barra_m6_9);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);

        text08.setText(R.string.barra_m6_10);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // GifImageView decodes from a byte array, so the whole asset is read into memory first. An
        // IOException is swallowed: that GIF view stays empty and the rest of the dialog still
        // builds and shows.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_34.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_12.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch(IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_13.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_9.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch(IOException ex) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch(IOException ex) {
        }

        // Every row shows the same literal "35", not a string resource.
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

        // show() is called last, so the dialog first appears fully populated. It does not block,
        // and the constructor returns while the dialog is still open.
        dialog.show();
    }
}
