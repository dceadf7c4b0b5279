/*
 * Builds and immediately shows a dialog that lists eight exercises for two muscle groups, each
 * with a title, an animated GIF and a duration label. The constructor does all of the work. It
 * inflates the layout, fills the two muscle headings and the eight exercise titles from string
 * resources, loads each matching GIF from assets into its slot, sets every duration to 35 and then
 * shows the dialog. Callers only need to construct the object; it keeps no state after that.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11;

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

@SuppressWarnings("CanBeFinal")
public class DialogInfoClase9Entreno7
{
    public DialogInfoClase9Entreno7(final Context context)
    {
        // Declared final so the close listener below can capture it and dismiss this same dialog.
        final Dialog dialog = new Dialog(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // With a transparent window background, only the shape drawn by the layout itself is
        // visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close image dismisses the dialog. Because it is cancelable, the back key also closes
        // it.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // The titles are assigned in slot order text01 to text08. Each slot uses the same resource
        // name as the GIF asset loaded into gif01 to gif08 below, so a title and its animation
        // stay paired.
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_3);

        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_4);

        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_1);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m3_5);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_4);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_20);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m3_7);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m3_10);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_15);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // One stream variable is reused by all eight load blocks. Each block reassigns it before
        // reading.
        InputStream inputStream;
        // Each block reads the whole asset into memory with IOUtils and passes the bytes to the
        // GIF view before starting the animation. An IOException, such as a missing asset, is
        // swallowed. That view is then left without an animation, and the remaining blocks still
        // run.
        try
        {
            inputStream = context.getAssets().open("man_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try
        {
            inputStream = context.getAssets().open("barra_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try
        {
            inputStream = context.getAssets().open("man_m3_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try
        {
            inputStream = context.getAssets().open("barra_m3_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try
        {
            inputStream = context.getAssets().open("barra_m3_20.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try
        {
            inputStream = context.getAssets().open("man_m3_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try
        {
            inputStream = context.getAssets().open("man_m3_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        }
        catch (IOException ignored) {}

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try
        {
            inputStream = context.getAssets().open("barra_m3_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        }
        catch (IOException ignored) {}

        // Every duration label gets the literal text "35". These values are display-only; no timer
        // in this dialog reads them.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // The dialog is shown only after every view has been filled, so it appears already
        // complete.
        dialog.show();
    }
}
