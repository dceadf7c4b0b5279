/*
 * Builds and shows a custom untitled dialog that lists two muscle headings, eight exercise names,
 * an animated GIF for each exercise read from the app's assets, and a fixed "35" seconds label
 * beside each one. Everything is done in the constructor, which also calls show(), so callers only
 * need to construct an instance and can ignore the object afterwards. Each GIF is loaded in its
 * own try block, so a missing or unreadable asset leaves only that view blank and the remaining
 * GIFs still load and animate.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9;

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

public class DialogInfoClase9Entreno9{


    public DialogInfoClase9Entreno9(Context context) {


        // The window background is made transparent so that only the layout's own shape and
        // background are visible around the content. setCancelable(true) lets a back press or an
        // outside tap close the dialog as well as the close button.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses the dialog and has no effect on the caller's state, so
        // pausing or resuming is left to whoever opened it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // musculos
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        // The muscle headings come from fixed string resources, so this dialog always describes
        // the same pair of muscles whatever screen opens it.
        musculo_1.setText(R.string.musculo_1);
        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_2);


        // nombres de ejercicios
        TextView text01 = dialog.findViewById(R.id.text01);
        // The text ids pair by position with the gif ids below (text01 with gif01, and so on), and
        // each asset file name matches its string resource name, so changing an exercise means
        // changing both entries with the same number.
        text01.setText(R.string.man_m1_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_10);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m1_5);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_8);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m2_3);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m2_10);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m2_10);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m2_4);


        //gifs
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory before it is handed to the view, and an IOException
        // is swallowed, so the view simply stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_10.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m1_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m1_8.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_10.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_4.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }


        // numeros
        TextView s01 = dialog.findViewById(R.id.secs01);
        // The seconds labels are literal text, not values read from a timer or from preferences,
        // so they must be edited here if the workout durations change.
        s01.setText("35");
        TextView s02 = dialog.findViewById(R.id.secs02);
        s02.setText("35");
        TextView s03 = dialog.findViewById(R.id.secs03);
        s03.setText("35");
        TextView s04 = dialog.findViewById(R.id.secs04);
        s04.setText("35");
        TextView s05 = dialog.findViewById(R.id.secs05);
        s05.setText("35");
        TextView s06 = dialog.findViewById(R.id.secs06);
        s06.setText("35");
        TextView s07 = dialog.findViewById(R.id.secs07);
        s07.setText("35");
        TextView s08 = dialog.findViewById(R.id.secs08);
        s08.setText("35");

        // show() is called only after every view has been filled, so the dialog appears fully
        // populated.
        dialog.show();
    }
}
