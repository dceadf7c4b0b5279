/*
 * Builds and shows a borderless, cancelable info dialog for a two-muscle routine, and all of it
 * happens inside the constructor. It inflates a fixed layout and sets two muscle labels and eight
 * exercise names from string resources. It loads a matching animated GIF from the app assets into
 * each of eight GifImageView slots and writes the same seconds value into every slot. Creating an
 * instance is what displays the dialog; nothing is stored on the object, so the dialog lives on
 * only through its own window and the close button's listener.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18;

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

/**
 * Has no fields; it is used only for the side effect of its constructor, as Pause_10 does with new
 * DialogInfoClase9Entreno11(this).
 */
public class DialogInfoClase9Entreno11 {



    /**
     * The context must be able to host a dialog window, such as an activity, and must also supply
     * the assets; the dialog is already showing when the constructor returns.
     */
    public DialogInfoClase9Entreno11 (final Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);

        // requestWindowFeature has to run before setContentView, because the framework refuses
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                           // Hides the title
        dialog.setCancelable(true);                                                     // Clicking outside dialog close it

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    // Transparency
        // You can now use setContentView() just like you normally would in an Activity

        dialog.setContentView (R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Views are looked up on the dialog rather than the context because they belong to the
        // dialog's inflated layout, which only exists after setContentView.
        final ImageView close      = dialog.findViewById(R.id.buttonCerrar);

        final TextView musculo01  = dialog.findViewById(R.id.musculo_1);
        final TextView musculo02  = dialog.findViewById(R.id.musculo_2);


        final TextView texto01 = dialog.findViewById(R.id.text01);
        final TextView texto02 = dialog.findViewById(R.id.text02);
        final TextView texto03 = dialog.findViewById(R.id.text03);
        final TextView texto04 = dialog.findViewById(R.id.text04);
        final TextView texto05 = dialog.findViewById(R.id.text05);
        final TextView texto06 = dialog.findViewById(R.id.text06);
        final TextView texto07 = dialog.findViewById(R.id.text07);
        final TextView texto08 = dialog.findViewById(R.id.text08);


        final TextView secs01 = dialog.findViewById(R.id.secs01);
        final TextView secs02 = dialog.findViewById(R.id.secs02);
        final TextView secs03 = dialog.findViewById(R.id.secs03);
        final TextView secs04 = dialog.findViewById(R.id.secs04);
        final TextView secs05 = dialog.findViewById(R.id.secs05);
        final TextView secs06 = dialog.findViewById(R.id.secs06);
        final TextView secs07 = dialog.findViewById(R.id.secs07);
        final TextView secs08 = dialog.findViewById(R.id.secs08);



        // Only dismisses; because setCancelable(true) was set, a tap outside the dialog or the
        // back key also closes it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        musculo01.setText(R.string.musculo_8);
        musculo02.setText(R.string.musculo_9);


        // Slot n pairs with gif0n and secs0n below; for example, text01 shows man_m8_1 while gif01
        // plays man_m8_1.gif, so changing an exercise means changing both the string and the asset
        // name.
        texto01.setText(R.string.man_m8_1);
        texto02.setText(R.string.man_m8_15);
        texto03.setText(R.string.barra_m8_9);
        texto04.setText(R.string.barra_m8_7);
        texto05.setText(R.string.man_m9_6);
        texto06.setText(R.string.man_m9_7);
        texto07.setText(R.string.barra_m9_10);
        texto08.setText(R.string.barra_m9_12);

        // Each block reads the whole asset into a byte array and hands it to the view, which
        // decodes the frames and starts the animation; if opening or reading throws IOException,
        // that slot stays blank and the other slots still load.
        final GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("man_m8_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("man_m8_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("barra_m8_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("barra_m8_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("man_m9_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("barra_m9_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {

        }

        // One shared value goes into all eight secs fields, so every exercise shows 35.
        final String secs = "35";

        secs01.setText(secs);
        secs02.setText(secs);
        secs03.setText(secs);
        secs04.setText(secs);
        secs05.setText(secs);
        secs06.setText(secs);
        secs07.setText(secs);
        secs08.setText(secs);

        // Shown last, after every view has its content, so the dialog never appears half-filled.
        dialog.show();
    }


}
