/*
 * Builds and shows a title-less, cancelable dialog that lists eight exercises, each as one row
 * with a text label, an animated GIF read from the app's assets and a fixed seconds value. All the
 * work happens in the constructor. It inflates the layout, wires the close icon to dismiss, fills
 * the eight rows in order and only then shows the dialog. Creating the object is enough, so
 * callers don't need to keep the reference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17;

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

public class DialogInfoSuperSet {

    /**
     * The context must be able to host a dialog window, such as an Activity; Pause_10 passes
     * itself.
     */
    public DialogInfoSuperSet(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawn content is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before any findViewById call below; otherwise those lookups
        // return null and the setText calls throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });


       // Each row is the triple textNN/gifNN/secsNN. A row's string resource and its GIF asset
       // share a base name: row 01 shows barra_m9_1 and plays barra_m9_1.gif. Keep these pairs
       // together when reordering rows.
       TextView textView01,textView02,textView03,textView04,textView05,textView06,textView07,textView08;

        textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.barra_m9_1);
        textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.barra_m9_6);
        textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.man_m9_8);
        textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.man_m9_5);
        textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.barra_m9_11);
        textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.barra_m9_7);
        textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.man_m9_10);
        textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.man_m9_6);
        
        GifImageView gifImageView01, gifImageView02, gifImageView03, gifImageView04, gifImageView05, gifImageView06, gifImageView07, gifImageView08;

        // The whole asset is read into a byte array and handed to GifImageView, which decodes and
        // animates it. If opening or reading fails, the IOException is swallowed, that row shows
        // no animation and the remaining rows still load.
        gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {

        }
        
        gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_6.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_8.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_5.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_11.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_7.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_10.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {

        }
        gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_6.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {

        }

        // Every row gets the same literal "35" rather than a resource value, so changing a
        // displayed duration means editing it here.
        TextView secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;

        secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");




        // Shown last, so the dialog appears with all rows already filled.
        dialog.show();
    }
}
