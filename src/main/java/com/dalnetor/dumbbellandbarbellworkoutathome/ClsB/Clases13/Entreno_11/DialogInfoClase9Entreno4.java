/*
 * Builds and shows a dialog that lists eight exercises for two muscle groups, each with a name, a
 * GIF animation read from the app assets and a seconds label. All the work happens in the
 * constructor. It inflates the layout, fills the text views and then the GIF views in order, and
 * finally calls show. Creating an instance is therefore enough to display the dialog, and the
 * caller does not need to keep a reference to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11;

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


    /**
     * The context must be able to host a window, because the Dialog attaches to it; Pause_10
     * passes itself.
     */
    public DialogInfoClase9Entreno4(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set, the back key also dismisses the dialog, not just the close button.
        dialog.setCancelable(true);
        // The transparent window background removes the default dialog frame so only the layout's
        // own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // findViewById on the dialog only works after setContentView, and the ids must exist in
        // that layout or a null is dereferenced.
        ImageView close = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing does not touch the caller's state; Pause_10's countdown stays paused until
        // its own continue button is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.musculo_1)).setText(R.string.musculo_7);
        ((TextView)dialog.findViewById(R.id.musculo_2)).setText(R.string.musculo_6);

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.man_m7_1);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.man_m7_15);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.barra_m7_7);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.barra_m7_14);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.man_m6_3);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.man_m6_7);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.barra_m6_10);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.barra_m6_5);

        // Each block pairs gifNN with the asset that has the same name as the string shown in
        // textNN. If the asset is missing or unreadable, the IOException is swallowed, so that
        // view stays blank while the later blocks still load.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        try {
            // The whole file is read into memory because GifImageView decodes from a byte array
            // rather than from a stream.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gifImageView.setBytes(bytes01);
            // Animation starts right away, even before the dialog is shown.
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Same pattern for the second dumbbell exercise of the first muscle group.
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
            gifImageView2.setBytes(bytes02);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }

        // The barbell exercises of the first group fill slots 3 and 4.
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("barra_m7_7.gif"));
            gifImageView3.setBytes(bytes03);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("barra_m7_14.gif"));
            gifImageView4.setBytes(bytes04);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        // Slots 5 to 8 repeat the pattern for the second muscle group.
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gifImageView5.setBytes(bytes05);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gifImageView6.setBytes(bytes06);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageView7.setBytes(bytes07);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("barra_m6_5.gif"));
            gifImageView8.setBytes(bytes08);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView)dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("35");

        ((TextView)dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("35");

        ((TextView)dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("35");

        ((TextView)dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("35");



        // show comes last so the dialog appears with every view already filled.
        dialog.show();

    }



}
