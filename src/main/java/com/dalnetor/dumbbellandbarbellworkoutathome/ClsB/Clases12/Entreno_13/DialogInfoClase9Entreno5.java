/*
 * Builds and immediately shows a dialog summarising a routine that pairs two muscle groups. The
 * constructor inflates one layout, fills two muscle headings, then fills eight exercise rows. Each
 * row gets a name string, an animated GIF read from the app's assets and a fixed duration in
 * seconds. Nothing is kept after construction, and the dialog's only listener is the close icon's,
 * which dismisses it. Callers create an instance only for this side effect, and must pass a
 * Context that can host a dialog, such as an Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClase9Entreno5{

    /**
     * All work happens in the constructor. The Dialog is a final local so that the close listener
     * below can capture it.
     */
    public DialogInfoClase9Entreno5(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar must be removed before setContentView, because requesting a window feature
        // after the content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close icon, the back button also closes the dialog.
        dialog.setCancelable(true);

        // A transparent window background means only what the layout draws is visible, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);


        // The close icon is the only view here with a listener; it just dismisses the dialog.
        ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The two headings come from two string resources. The exercise labels below use the same
        // m1/m8 split, with four rows for each.
        TextView musc_1 = dialog.findViewById(R.id.musculo_1);
        TextView musc_2 = dialog.findViewById(R.id.musculo_2);
        musc_1.setText(R.string.musculo_1);
        musc_2.setText(R.string.musculo_8);

        TextView tex1 = dialog.findViewById(R.id.text01);
        TextView tex2 = dialog.findViewById(R.id.text02);
        TextView tex3 = dialog.findViewById(R.id.text03);
        TextView tex4 = dialog.findViewById(R.id.text04);
        TextView tex5 = dialog.findViewById(R.id.text05);
        TextView tex6 = dialog.findViewById(R.id.text06);
        TextView tex7 = dialog.findViewById(R.id.text07);
        TextView tex8 = dialog.findViewById(R.id.text08);

        // Index N ties one row together: text0N, gif0N and secs0N describe the same exercise. Each
        // label's string name here matches the asset file name loaded for the same index below.
        tex1.setText(R.string.barra_m1_4);
        tex2.setText(R.string.barra_m1_7);
        tex3.setText(R.string.man_m1_16);
        tex4.setText(R.string.man_m1_20);
        tex5.setText(R.string.man_m8_1);
        tex6.setText(R.string.man_m8_14);
        tex7.setText(R.string.barra_m8_5);
        tex8.setText(R.string.barra_m8_2);



        // Each GIF is read fully into memory and handed to the view as bytes. A missing or
        // unreadable asset throws IOException, which is swallowed, so that row shows no animation
        // while the later rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try{
            InputStream inputStream01 = context.getAssets().open("barra_m1_4.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try{
            InputStream inputStream02 = context.getAssets().open("barra_m1_7.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try{
            InputStream inputStream03 = context.getAssets().open("man_m1_16.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try{
            InputStream inputStream04 = context.getAssets().open("man_m1_20.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try{
            InputStream inputStream05 = context.getAssets().open("man_m8_1.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try{
            InputStream inputStream06 = context.getAssets().open("man_m8_14.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try{
            InputStream inputStream07 = context.getAssets().open("barra_m8_5.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try{
            InputStream inputStream08 = context.getAssets().open("barra_m8_2.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}



        // Every row shows the same 35-second duration as plain text. It is display only, and no
        // timer here reads it.
        TextView textViewSecs01 = dialog.findViewById(R.id.secs01);
        TextView textViewSecs02 = dialog.findViewById(R.id.secs02);
        TextView textViewSecs03 = dialog.findViewById(R.id.secs03);
        TextView textViewSecs04 = dialog.findViewById(R.id.secs04);
        TextView textViewSecs05 = dialog.findViewById(R.id.secs05);
        TextView textViewSecs06 = dialog.findViewById(R.id.secs06);
        TextView textViewSecs07 = dialog.findViewById(R.id.secs07);
        TextView textViewSecs08 = dialog.findViewById(R.id.secs08);
        textViewSecs01.setText("35");
        textViewSecs02.setText("35");
        textViewSecs03.setText("35");
        textViewSecs04.setText("35");
        textViewSecs05.setText("35");
        textViewSecs06.setText("35");
        textViewSecs07.setText("35");
        textViewSecs08.setText("35");




        // The dialog is shown only after every view is filled, so it still appears if some GIFs
        // failed to load.
        dialog.show();
    }
}
