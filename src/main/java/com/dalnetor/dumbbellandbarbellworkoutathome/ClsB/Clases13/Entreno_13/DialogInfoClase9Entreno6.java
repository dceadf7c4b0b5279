/*
 * Builds and shows a dialog entirely inside its constructor, so a caller only writes new with a
 * Context and keeps no reference. The content is two heading labels and eight numbered slots. Each
 * slot gets a text from string resources, an animated GIF read from the app assets whose file name
 * matches that string's resource name, and a seconds label set to 35. The close icon dismisses the
 * dialog, and because it is cancelable, back or a touch outside also closes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13;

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

public class DialogInfoClase9Entreno6 {

    public DialogInfoClase9Entreno6(Context context){
        final Dialog dialog = new Dialog(context);
        // The window has no title bar and a transparent background, so only the layout's own
        // drawing shows; requestWindowFeature has to run before setContentView or the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The dialog local is final so this anonymous listener can capture it and dismiss it.
        ImageView close = dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The text and GIF with the same slot number describe the same exercise, so changing a
        // slot means editing both the string resource and the asset file name together.
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
            musculo_1.setText(R.string.musculo_2);

        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
            musculo_2.setText(R.string.musculo_9);

        TextView text01 = dialog.findViewById(R.id.text01);
            text01.setText(R.string.man_m2_1);

        TextView text02 = dialog.findViewById(R.id.text02);
            text02.setText(R.string.barra_m2_12);

        TextView text03 = dialog.findViewById(R.id.text03);
            text03.setText(R.string.man_m2_3);

        TextView text04 = dialog.findViewById(R.id.text04);
            text04.setText(R.string.barra_m2_2);

        TextView text05 = dialog.findViewById(R.id.text05);
            text05.setText(R.string.man_m9_3);

        TextView text06 = dialog.findViewById(R.id.text06);
            text06.setText(R.string.man_m9_7);

        TextView text07 = dialog.findViewById(R.id.text07);
            text07.setText(R.string.barra_m9_1);

        TextView text08 = dialog.findViewById(R.id.text08);
            text08.setText(R.string.barra_m9_5);

        // Each GIF is read whole into memory from assets and handed to the view before its
        // animation starts; if the asset cannot be opened or read, the IOException is caught and
        // the dialog still opens with that slot not animated.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m2_12.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m2_3.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m2_2.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m9_3.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m9_7.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m9_5.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // All eight duration labels get the literal "35" rather than a resource, so every locale
        // shows the same number.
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


        // show() comes last so the dialog appears only after every view has been filled.
        dialog.show();
    }


}
