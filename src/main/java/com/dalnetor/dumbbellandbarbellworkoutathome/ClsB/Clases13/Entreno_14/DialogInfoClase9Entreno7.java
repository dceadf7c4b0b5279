/*
 * Builds and immediately shows a dismissable, untitled dialog with a transparent window background
 * that lists eight exercises of one routine under two muscle headings. Each of the eight rows gets
 * a name from string resources, an animated GIF read from the app's assets and a fixed duration
 * label of 35. All the work happens in the constructor, so creating an instance is what displays
 * the dialog and the caller does not need to keep a reference. The caller's Context supplies both
 * the dialog window and the asset manager.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14;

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

public class DialogInfoClase9Entreno7 {

    public DialogInfoClase9Entreno7(Context context) {
        // Declared final so the anonymous close listener below can capture it and dismiss this
        // same dialog.
        final Dialog dialog = new Dialog(context);
        // Quitar el título
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparencia del fondo
        dialog.setCancelable(true);
        // Removing the default window background means only what the layout itself draws is
        // visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cargar el layout con diálogo personalizado
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // Cerrar el cuadro de diálogo
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // The only action here is dismissing; nothing is returned to or signalled back to the
        // caller.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Nombre musculos
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        // The two headings use musculo_3 and musculo_4.
        musculo_1.setText(R.string.musculo_3);

        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_4);

        //Nombre Ejercicios
        TextView Text01 = dialog.findViewById(R.id.text01);
        // Each textNN row pairs with gifNN below by position, and each string key matches its GIF
        // asset file name (man_m3_1 and man_m3_1.gif). When an exercise is swapped, both the
        // string and the asset name must change together.
        Text01.setText(R.string.man_m3_1);

        TextView Text02 = dialog.findViewById(R.id.text02);
        Text02.setText(R.string.barra_m3_1);

        TextView Text03 = dialog.findViewById(R.id.text03);
        Text03.setText(R.string.man_m3_5);

        TextView Text04 = dialog.findViewById(R.id.text04);
        Text04.setText(R.string.barra_m3_4);

        TextView Text05 = dialog.findViewById(R.id.text05);
        Text05.setText(R.string.barra_m3_20);

        TextView Text06 = dialog.findViewById(R.id.text06);
        Text06.setText(R.string.man_m3_7);

        TextView Text07 = dialog.findViewById(R.id.text07);
        Text07.setText(R.string.man_m3_10);

        TextView Text08 = dialog.findViewById(R.id.text08);
        Text08.setText(R.string.barra_m3_15);


        //imagenes gif
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // The whole GIF is read into memory because GifImageView is fed a byte array. If the asset
        // is missing or unreadable, the IOException is swallowed, that slot stays without an
        // animation, and the dialog still opens.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_4.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_20.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m3_10.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m3_15.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }


        //segundos
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // The durations are literal text rather than values computed from any timer, so every row
        // shows 35 regardless of the calling screen.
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

        // The dialog is shown only after every view has been filled, so it opens with its complete
        // content.
        dialog.show();
    }
}
