/*
 * Builds and shows a cancelable, title-less dialog that lists eight exercises in fixed rows, each
 * with a name string, an animated GIF read from the app assets and a duration label. All the work
 * happens in the constructor: creating an instance fills the views and shows the dialog, and no
 * state is kept afterwards. The row views are found by matching ids (text0N, gif0N, secs0N), so
 * row N of the layout always gets the Nth name, GIF and time. The close icon is the explicit way
 * out, and because the dialog is cancelable the back key also dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2;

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

    public DialogInfoSuperSet(final Context context){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only what the
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; without it each lookup
        // returns null and the first setText or setBytes throws.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);

        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // TEXTOS
        TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        // For each row the asset GIF loaded below has the same base name as the string resource
        // used here, for example barra_m9_1 for row 1, which keeps text and animation in step.
        text01.setText(R.string.barra_m9_1);
        TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m9_6);
        TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m9_8);
        TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m9_5);
        TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.barra_m9_11);
        TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_7);
        TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);
        TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.man_m9_6);
        // GIFS
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The whole asset is read into memory before being handed to the view. If it cannot be
            // opened, the IOException is swallowed, that row's GifImageView stays without an
            // animation and the remaining rows still load.
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));

            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_6.gif"));

            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_8.gif"));

            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_5.gif"));

            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_11.gif"));

            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_7.gif"));

            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_10.gif"));

            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_6.gif"));

            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        // SECS
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        // Every row shows the same literal "35", set as plain text rather than from a resource, so
        // it is not translated and cannot be changed per row without editing each call.
        secs01.setText("35");
        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        // Shown only after every row is filled, so the dialog never appears half-populated.
        dialog.show();

    }

}
