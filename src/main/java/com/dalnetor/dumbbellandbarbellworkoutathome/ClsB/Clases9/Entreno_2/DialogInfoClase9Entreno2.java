/*
 * Builds and immediately shows a modal dialog that summarises a routine for two muscle groups. It
 * has two heading labels, then eight exercise rows. Each row pairs a name string, an animated GIF
 * read from the app's assets and a fixed time label. All the work happens in the constructor, so
 * creating an instance is the whole API. Nothing is kept afterwards, and the dialog lives until
 * the user closes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2;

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

public class DialogInfoClase9Entreno2 {
    /**
     * The context must be able to host a Dialog window, such as the activity that Pause_10 passes.
     * It is also used to open the asset files.
     */
    public DialogInfoClase9Entreno2(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because requesting a window
        // feature after content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background leaves only the shape drawn by the layout visible,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);


        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does nothing else here, so a Pause_10 that opened this dialog stays
                // paused until its own continue button is pressed.
                dialog.dismiss();
            }
        });


        // The heading view ids are numbered 1 and 2 within the layout. The string ids carry the
        // muscle numbers 2 and 9, which the exercise strings below also use.
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_2);
        TextView musculo_2 = dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_9);

        // Each text0N row's exercise string matches the GIF asset name loaded into gif0N below, so
        // the two must be changed together.
        TextView ejer01 = dialog.findViewById(R.id.text01);
        ejer01.setText(R.string.man_m2_1);
        TextView ejer02 = dialog.findViewById(R.id.text02);
        ejer02.setText(R.string.barra_m2_3);
        TextView ejer03 = dialog.findViewById(R.id.text03);
        ejer03.setText(R.string.man_m2_5);
        TextView ejer04= dialog.findViewById(R.id.text04);
        ejer04.setText(R.string.barra_m2_17);

        TextView ejer05= dialog.findViewById(R.id.text05);
        ejer05.setText(R.string.man_m9_3);
        TextView ejer06= dialog.findViewById(R.id.text06);
        ejer06.setText(R.string.barra_m9_8);
        TextView ejer07= dialog.findViewById(R.id.text07);
        ejer07.setText(R.string.man_m9_10);
        TextView ejer08= dialog.findViewById(R.id.text08);
        ejer08.setText(R.string.barra_m9_1);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset throws IOException, which is swallowed. Only that row is
        // left without animation, and the later rows still load.
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes through
            // setBytes. startAnimation is reached only when the read succeeded.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_3.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_8.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same literal "35" as its time. These are plain strings, not tied to
        // any timer.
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



        // Shown last so the dialog appears fully populated; the constructor returns right after
        // and keeps no reference to it.
        dialog.show();

    }
}
