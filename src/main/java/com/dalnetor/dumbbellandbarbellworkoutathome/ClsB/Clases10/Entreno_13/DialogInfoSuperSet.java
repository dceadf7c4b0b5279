/*
 * Builds and shows a title-less, cancelable dialog that lists eight exercises, each with a name
 * label, an animated GIF read from the app's assets and a seconds label fixed at "35". All the
 * work happens in the constructor, which creates the dialog, fills its views and shows it, and the
 * object keeps no state of its own. The close icon dismisses the dialog, and because it is
 * cancelable a back press also closes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13;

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

public class DialogInfoSuperSet {

    /**
     * Creating an instance is all it takes to display the dialog, so callers need not keep the
     * reference. The context has to be able to host a window, such as the calling Activity.
     */
    public DialogInfoSuperSet(Context context){

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background drops the default dialog frame, so only the layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        // The close icon belongs to the dialog's layout, so it is looked up through
        // dialog.findViewById rather than through an Activity.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.man_m2_2);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.barra_m2_8);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.man_m2_9);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.man_m2_9);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.barra_m2_15);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.man_m2_1);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.man_m2_5);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.barra_m2_4);

        // Each slot reads its whole GIF into a byte array, hands it to the view and starts the
        // animation. The asset names follow the same order as the labels above; for example, gif03
        // and gif04 both load man_m2_9.gif, just as text03 and text04 both show man_m2_9. An
        // IOException from opening or reading is caught per slot, so one missing asset does not
        // stop the other slots from loading.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_2.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("man_m2_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("barra_m2_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");


        // Showing the dialog last means it appears with every label and GIF already filled in.
        dialog.show();

    }
}
