/*
 * Builds and shows a title-less dialog with a transparent window background, all inside its
 * constructor. The dialog lists one routine: two muscle headings, eight exercise names, an
 * animated GIF for each exercise read from the app's assets, and a fixed time of 35 for each
 * exercise. No reference to the dialog is kept after construction, so creating an instance is the
 * whole call. The dialog closes through its close icon or, being cancelable, through the back key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14;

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

public class DialogInfoClase9Entreno6 {

    /**
     * mContext supplies both the window the dialog is attached to and the AssetManager the GIF
     * files are read from. Pause_10 passes its own activity here.
     */
    public DialogInfoClase9Entreno6(Context mContext) {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawn content is visible,
        // with no default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Every id looked up below must exist in this layout. findViewById returns null for a
        // missing id, and the following setText or setOnClickListener call would then throw.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView textView1 = (TextView) dialog.findViewById(R.id.musculo_1);
        textView1.setText(R.string.musculo_2);
        TextView textView2 = (TextView) dialog.findViewById(R.id.musculo_2);
        textView2.setText(R.string.musculo_9);

        /*INICIO EJERCICIOS*/
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Row n of the text list pairs with gif0n and secs0n below. Each text resource has the
        // same name as the GIF asset loaded for that row; for example, row 1 uses string man_m2_1
        // and asset man_m2_1.gif.
        text01.setText(R.string.man_m2_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_12);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_3);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_2);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m9_7);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m9_1);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_5);
        /*INICIO GIF*/
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into a byte array with IOUtils before the view decodes it. If
        // opening or reading fails, the IOException is swallowed, no animation is started for this
        // row, and the remaining rows still load.
        byte[] bytes01;
        try {
            bytes01 = IOUtils.toByteArray(mContext.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes02;
        try {
            bytes02 = IOUtils.toByteArray(mContext.getAssets().open("barra_m2_12.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes03;
        try {
            bytes03 = IOUtils.toByteArray(mContext.getAssets().open("man_m2_3.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes04;
        try {
            bytes04 = IOUtils.toByteArray(mContext.getAssets().open("barra_m2_2.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes05;
        try {
            bytes05 = IOUtils.toByteArray(mContext.getAssets().open("man_m9_3.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes06;
        try {
            bytes06 = IOUtils.toByteArray(mContext.getAssets().open("man_m9_7.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes07;
        try {
            bytes07 = IOUtils.toByteArray(mContext.getAssets().open("barra_m9_1.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes08;
        try {
            bytes08 = IOUtils.toByteArray(mContext.getAssets().open("barra_m9_5.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        /*FIN GIF*/

        /*tiempo rutina*/
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row gets the same literal "35". The value is only displayed and is not read by any
        // timer in this code.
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

        // show() comes last, so the dialog appears with all texts and animations already set.
        dialog.show();

    }
}
