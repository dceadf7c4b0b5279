/*
 * Builds and shows a borderless, cancelable dialog that lists eight exercises split over two
 * muscle groups, entirely as a side effect of the constructor. Two header labels get muscle names.
 * Each of the eight rows then gets a title string, an animated GIF read from the app assets, and a
 * value in its secs view. No reference to the dialog is kept; it stays open until the close icon
 * or the back key dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoClase9Entreno2 {

    /**
     * The context must be able to host a window, such as an Activity, because the dialog is shown
     * before the constructor returns. The same context also supplies the assets the GIFs are read
     * from.
     */
    public DialogInfoClase9Entreno2(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, otherwise the window
        // framework throws; without a title the custom layout fills the whole dialog.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own drawables define the visible edges
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);


        // This close icon is the only in-layout way out; its listener only dismisses the captured
        // dialog.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        // The first header shows musculo_2 and the second musculo_9; the row strings below follow
        // that split, with four m2 entries followed by four m9 entries.
        TextView musculo1 = dialog.findViewById(R.id.musculo_1);
        musculo1.setText(R.string.musculo_2);
        TextView musculo2= dialog.findViewById(R.id.musculo_2);
        musculo2.setText(R.string.musculo_9);

        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_3);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.man_m2_5);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_17);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_8);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_1);

        // Every GIF row loads the same way: the whole asset is read into a byte array with
        // IOUtils, handed to the view, and animated. If the asset is missing or unreadable, the
        // IOException is swallowed and only that row stays without animation; the dialog still
        // opens. Each asset file name repeats the string resource name of its row, so renaming one
        // means renaming the other.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_3.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_5.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_8.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m9_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m9_1.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {}


        // All eight secs views receive the identical literal "35"; changing one row means editing
        // its own line here.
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



        // Shown only after every view has been filled, so the dialog appears complete.
        dialog.show();


    }
}
