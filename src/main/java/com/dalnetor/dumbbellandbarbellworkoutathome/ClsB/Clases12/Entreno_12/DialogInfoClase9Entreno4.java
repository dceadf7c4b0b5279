/*
 * Builds and immediately shows a popup for a two-muscle routine. The popup holds two muscle
 * headings, eight exercise names, an animated GIF for each exercise and a seconds label under
 * each. All the work happens in the constructor, so creating an instance is the whole call, and
 * nothing is returned or kept. Text slot text0N and GIF slot gif0N are paired by index with the
 * same exercise, using matching string resource and asset file names. Closing the popup only
 * dismisses it and leaves any paused state of the caller unchanged.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12;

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

public class DialogInfoClase9Entreno4 {

    /**
     * The context has to be able to host a dialog window, and it also supplies the assets used for
     * the GIFs. The dialog is a local variable, so once it is shown, the close listener holds the
     * only reference to it.
     */
    public DialogInfoClase9Entreno4(Context mContext) {

        final Dialog dialog = new Dialog(mContext);

        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key or a touch outside the popup also dismisses it, just like
        // the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView closeInfo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // The variable names do not decide the content; the string resources do. For example,
        // barra1 shows man_m7_1 and mancuerna3 shows barra_m6_10.
        TextView musculo, musculo2, barra1, barra2, barra3, barra4, mancuerna1, mancuerna2, mancuerna3, mancuerna4;
        // musculo_7 matches the m7 suffix of the first four exercise strings, and musculo_6
        // matches the m6 suffix of the last four.
        musculo = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo.setText(R.string.musculo_7);
        musculo2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_6);
        barra1 = (TextView) dialog.findViewById(R.id.text01);
        barra1.setText(R.string.man_m7_1);
        barra2 = (TextView) dialog.findViewById(R.id.text02);
        barra2.setText(R.string.man_m7_15);
        barra3 = (TextView) dialog.findViewById(R.id.text03);
        barra3.setText(R.string.barra_m7_7);
        barra4 = (TextView) dialog.findViewById(R.id.text04);
        barra4.setText(R.string.barra_m7_14);
        mancuerna1 = (TextView) dialog.findViewById(R.id.text05);
        mancuerna1.setText(R.string.man_m6_3);
        mancuerna2 = (TextView) dialog.findViewById(R.id.text06);
        mancuerna2.setText(R.string.man_m6_7);
        mancuerna3 = (TextView) dialog.findViewById(R.id.text07);
        mancuerna3.setText(R.string.barra_m6_10);
        mancuerna4 = (TextView) dialog.findViewById(R.id.text08);
        mancuerna4.setText(R.string.barra_m6_5);

        GifImageView gifImageView1, gifImageView2, gifImageView3, gifImageView4, gifImageView5, gifImageView6, gifImageView7, gifImageView8;

        // Each GIF block reads a whole asset into memory and hands the bytes to the view before
        // starting the animation. An IOException, such as a missing asset, only leaves that one
        // slot without animation, and the remaining slots still load.
        gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        InputStream inputStream1 = null;
        try {
            // The asset file name repeats the string resource name of the matching text slot, so
            // replacing an exercise means changing both.
            inputStream1 = mContext.getAssets().open("man_m7_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        InputStream inputStream2 = null;
        try {
            inputStream2 = mContext.getAssets().open("man_m7_15.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        InputStream inputStream3 = null;
        try {
            inputStream3 = mContext.getAssets().open("barra_m7_7.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        InputStream inputStream4 = null;
        try {
            inputStream4 = mContext.getAssets().open("barra_m7_14.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        InputStream inputStream5 = null;
        try {
            inputStream5 = mContext.getAssets().open("man_m6_3.gif");
            byte[] bytes5 = IOUtils.toByteArray(inputStream5);
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        InputStream inputStream6 = null;
        try {
            inputStream6 = mContext.getAssets().open("man_m6_7.gif");
            byte[] bytes6 = IOUtils.toByteArray(inputStream6);
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        InputStream inputStream7 = null;
        try {
            inputStream7 = mContext.getAssets().open("barra_m6_10.gif");
            byte[] bytes7 = IOUtils.toByteArray(inputStream7);
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }
        gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        InputStream inputStream8 = null;
        try {
            inputStream8 = mContext.getAssets().open("barra_m6_5.gif");
            byte[] bytes8 = IOUtils.toByteArray(inputStream8);
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        // Every exercise shows the same literal 35 as its seconds value. It is plain text and is
        // not derived from any timer.
        TextView secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;
        secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");


        // show() comes last, so the popup appears only after every text and GIF slot has been
        // filled.
        dialog.show();
    }

}
