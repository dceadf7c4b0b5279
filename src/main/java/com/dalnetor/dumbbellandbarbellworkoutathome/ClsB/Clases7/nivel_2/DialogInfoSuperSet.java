/*
 * Builds and shows a title-less dialog that lists eight exercise rows: four from man_ resources
 * followed by four from barra_ resources. Each row gets a title from a string resource, an
 * animated GIF read from the app assets, and the same fixed text in its secs field. All of the
 * work happens in the constructor, so creating an instance is what shows the dialog. Callers need
 * not keep the instance, because the close button's listener captures the dialog itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2;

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
     * The context must be able to host a dialog window and must give access to the assets; callers
     * pass their activity.
     */
    public DialogInfoSuperSet(Context context) {

        final Dialog dialog = new Dialog(context);
        // This has to run before setContentView, because requesting a window feature after content
        // is set throws an AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background drops the default dialog frame, so only the layout's own
        // shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout must contain buttonCerrar, text01 to text08, gif01 to gif08 and secs01 to
        // secs08; a missing id would make its findViewById return null and the call on it would
        // fail.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        // The close image only dismisses; because setCancelable(true) is set, the back key also
        // closes the dialog.
        ImageView buttonBack = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.man_m6_2);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.man_m6_3);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.man_m6_8);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.man_m6_5);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.barra_m6_8);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.barra_m6_6);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.barra_m6_5);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.barra_m6_10);

        // Each GIF block reads the whole asset into a byte array, hands it to its view and starts
        // the animation. An IOException is swallowed, so that view is left without bytes or
        // animation while later rows still load. Each asset name matches the string resource of
        // the same row.
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_2.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        byte[] bytes2;
        try {
            bytes2 = IOUtils.toByteArray(context.getAssets().open("man_m6_3.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        byte[] bytes3;
        try {
            bytes3 = IOUtils.toByteArray(context.getAssets().open("man_m6_8.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        byte[] bytes4;
        try {
            bytes4 = IOUtils.toByteArray(context.getAssets().open("man_m6_5.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        byte[] bytes5;
        try {
            bytes5 = IOUtils.toByteArray(context.getAssets().open("barra_m6_8.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        byte[] bytes6;
        try {
            bytes6 = IOUtils.toByteArray(context.getAssets().open("barra_m6_6.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        byte[] bytes7;
        try {
            bytes7 = IOUtils.toByteArray(context.getAssets().open("barra_m6_5.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ioe) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        byte[] bytes8;
        try {
            bytes8 = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ioe) {
        }

        ((TextView)dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("35");

        // The dialog is shown only after every row is filled.
        dialog.show();
    }

}
