/*
 * Builds and shows a title-less dialog with a transparent window background that lists nine
 * exercises, each with a name, an animated GIF read from the app assets and a seconds label. All
 * the work happens in the constructor. It inflates the layout, fills slots 01 to 09 in the same
 * order and calls show() last, so creating an instance is enough to display it. Each slot pairs a
 * string resource with an asset file of the same name, so changing an exercise means changing both
 * in the matching numbered block.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14;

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
 * Has no fields and no members besides the constructor, so callers use it only as new
 * DialogInfoGiantSet(context), as Pause_10 does from its info button.
 */
public class DialogInfoGiantSet {

    public DialogInfoGiantSet(Context context) {

        // Final so the close listener below can capture it and dismiss this exact dialog.
        final Dialog dialog = new Dialog(context);

        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable( true );
        // A transparent window background lets the layout's own background define the visible
        // shape instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));

        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // Tapping the close icon dismisses the dialog, and because setCancelable(true) was set,
        // the back button also closes it.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each textNN slot gets the name resource whose asset file name matches the GIF loaded
        // into gifNN below, so the two lists must stay in the same order.
        TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);

        TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_7);

        TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m3_22);

        TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_5);

        TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_11);

        TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_8);

        TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_16);

        TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m3_21);

        TextView text09 = (TextView)dialog.findViewById(R.id.text09);
        text09.setText(R.string.man_m3_5);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory and handed to the view as bytes. If the file is
        // missing or unreadable, the IOException is swallowed and that slot shows no animation
        // while the rest of the dialog still builds.
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_22.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_5.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_11.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_8.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_16.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        // Every slot shows the same fixed text 35, set as a literal string rather than a resource,
        // so it is not localized and is independent of any timer value.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = (TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        // Showing is the last step and nothing is returned to the caller, so the dialog can only
        // be closed through its own controls.
        dialog.show();
    }

}
