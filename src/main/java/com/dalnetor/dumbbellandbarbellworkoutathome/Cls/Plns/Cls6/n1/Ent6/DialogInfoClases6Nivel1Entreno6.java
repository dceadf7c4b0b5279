/*
 * Builds and shows a title-less dialog that previews a routine of fifteen exercises, doing all of
 * its work in the constructor. Each numbered slot gets a name string, an animated GIF read from
 * the app assets and a seconds label. The name string and the asset file in a slot share the same
 * key, so slot 3 shows the z63 text beside z63.gif. Callers open the dialog just by constructing
 * the class, and the instance keeps nothing afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Has no fields or other methods, so nothing outlives the constructor except the shown Dialog. As
 * with any Android view work, the code has to run on the main thread.
 */
public class DialogInfoClases6Nivel1Entreno6 {

    /**
     * context supplies both the window the Dialog attaches to and the AssetManager the GIF files
     * are read from; P10 passes its own activity here.
     */
    public DialogInfoClases6Nivel1Entreno6(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key closes the dialog as well as the close icon does.
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawn parts visible,
        // without the default dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the only explicit control. It dismisses without telling the caller, so
        // whatever the caller paused before opening the dialog stays paused.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Slots are filled in screen order from 01 to 15, and one string key can appear in more
        // than one slot: z01 fills slots 1 and 9, and z28 fills slots 5 and 13.
        TextView nombre01 = (TextView) dialog.findViewById(R.id.text01);
        nombre01.setText(R.string.z01);
        TextView nombre02 = (TextView) dialog.findViewById(R.id.text02);
        nombre02.setText(R.string.z02);
        TextView nombre03 = (TextView) dialog.findViewById(R.id.text03);
        nombre03.setText(R.string.z63);
        TextView nombre04 = (TextView) dialog.findViewById(R.id.text04);
        nombre04.setText(R.string.z07);
        TextView nombre05 = (TextView) dialog.findViewById(R.id.text05);
        nombre05.setText(R.string.z28);
        TextView nombre06 = (TextView) dialog.findViewById(R.id.text06);
        nombre06.setText(R.string.z11);
        TextView nombre07 = (TextView) dialog.findViewById(R.id.text07);
        nombre07.setText(R.string.z15);
        TextView nombre08 = (TextView) dialog.findViewById(R.id.text08);
        nombre08.setText(R.string.z78);
        TextView nombre09 = (TextView) dialog.findViewById(R.id.text09);
        nombre09.setText(R.string.z01);
        TextView nombre10 = (TextView) dialog.findViewById(R.id.text10);
        nombre10.setText(R.string.z38);
        TextView nombre11 = (TextView) dialog.findViewById(R.id.text11);
        nombre11.setText(R.string.z22);
        TextView nombre12 = (TextView) dialog.findViewById(R.id.text12);
        nombre12.setText(R.string.z73);
        TextView nombre13 = (TextView) dialog.findViewById(R.id.text13);
        nombre13.setText(R.string.z28);
        TextView nombre14 = (TextView) dialog.findViewById(R.id.text14);
        nombre14.setText(R.string.z32);
        TextView nombre15 = (TextView) dialog.findViewById(R.id.text15);
        nombre15.setText(R.string.z102);

        // Every GIF slot repeats this pattern: open the asset by file name, read the whole stream
        // into a byte array, hand the bytes to the view and start its animation. An IOException
        // skips only that slot and leaves its view without an image, while the slots after it
        // still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z28.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            // Slot 9 reads z01.gif a second time, so its view gets its own byte array instead of
            // sharing the one from slot 1.
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z28.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {

        }

        // Every seconds label gets the same literal "35". The text is fixed here and is not taken
        // from resources or from any timer.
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
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // Shown only after every view is filled, so the dialog appears complete, with all fifteen
        // animations already started.
        dialog.show();
    }
}
