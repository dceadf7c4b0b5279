/*
 * Builds and shows a dialog with no title and a transparent background that lists eight exercises
 * under two muscle-group headings, each with a name, an animated GIF read from the app's assets
 * and a seconds label. All work happens in the constructor, so creating an instance is enough to
 * display it. The instance keeps no reference to the dialog, which stays open until the close icon
 * or a cancel gesture dismisses it. Rows are filled by index: textNN, gifNN and secsNN describe
 * the same exercise, and each GIF asset is named after the string resource shown for it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20;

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

public class DialogInfoClase9Entreno13 {

    /**
     * Needs a context that can host a window, such as an activity; the pause screen passes itself.
     * Every view id looked up below must exist in this layout, or the first call on a missing view
     * throws a NullPointerException.
     */
    public DialogInfoClase9Entreno13(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so a back press or an outside tap closes the dialog just as the close icon
        // does.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing only closes the dialog; whatever paused state the caller set is left
                // untouched.
                dialog.dismiss();
            }

        });

        TextView musculo_1 = (TextView) dialog.findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_12);

        TextView musculo_2 = (TextView) dialog.findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_5);

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.barra_m3_1);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_6);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_8);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m3_18);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m3_18);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m3_17);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_22);

        // Each GIF is read fully into a byte array before it animates. If the asset can't be
        // opened, the IOException is dropped, that view stays blank, and the remaining rows and
        // the dialog still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif")));
            gif01.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_15.gif")));
            gif02.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_6.gif")));
            gif03.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_8.gif")));
            gif04.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif")));
            gif05.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif")));
            gif06.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif")));
            gif07.startAnimation();
        }
        catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_22.gif")));
            gif08.startAnimation();
        }
        catch (IOException ex) {
        }

        // Every row shows the same fixed duration, set as literal text rather than from resources.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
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

        // The dialog is shown only after every row is filled, so it never appears half-populated.
        dialog.show();


    }
}
