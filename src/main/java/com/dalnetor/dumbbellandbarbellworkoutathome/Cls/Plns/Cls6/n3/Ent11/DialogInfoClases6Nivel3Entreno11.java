/*
 * Builds and shows, from its constructor alone, a title-less dialog that lists this workout's
 * exercises. It fills fifteen text rows from string resources, loads fifteen GIF views from assets
 * with matching z-names, and sets fourteen time labels to "40". No fields are kept: the Dialog
 * lives only in a local and in the close listener, so constructing an instance is the whole action
 * and the object itself is not needed afterwards. Each GIF is read fully into memory before it
 * plays, and an asset that cannot be opened leaves only its own view blank.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11;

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

public class DialogInfoClases6Nivel3Entreno11 {

    /**
     * Precondition: context must be able to host a dialog (P10 passes itself), and the layout
     * cuadro_dialogo_clases_no_equip must contain every id looked up below; a missing id gives
     * null, and the cast or call that follows then throws.
     */
    public DialogInfoClases6Nivel3Entreno11(Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // dialog is final so this anonymous listener can capture it; dismissing is its only
        // action, and nothing is reported back to the caller.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.z63);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.z33);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.z38);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.z39);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.z43);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.z49);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.z52);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.z55);
        ((TextView)dialog.findViewById(R.id.text09)).setText(R.string.z64);
        ((TextView)dialog.findViewById(R.id.text10)).setText(R.string.z65);
        ((TextView)dialog.findViewById(R.id.text11)).setText(R.string.z74);
        ((TextView)dialog.findViewById(R.id.text12)).setText(R.string.z78);
        ((TextView)dialog.findViewById(R.id.text13)).setText(R.string.z83);
        ((TextView)dialog.findViewById(R.id.text14)).setText(R.string.z32);
        ((TextView)dialog.findViewById(R.id.text15)).setText(R.string.z38);

        // Every GIF block follows the same order: find the view, read the whole asset into a byte
        // array with IOUtils.toByteArray, pass the bytes to setBytes, then startAnimation. Row n
        // pairs textNN with gifNN under the same z-name; for example, text01 shows R.string.z63
        // and gif01 plays z63.gif.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each block has its own try, so an IOException on one asset leaves that view without an
        // image while the remaining blocks still run.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {}

        // Rows 3 and 15 both use z38, so z38.gif is read twice, into two separate byte arrays.
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {}


        ((TextView)dialog.findViewById(R.id.secs01)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs09)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs10)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs11)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs12)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs13)).setText("40");
        ((TextView)dialog.findViewById(R.id.secs14)).setText("40");

        // show() comes last so that every view is filled before the dialog appears; it does not
        // wait for dismissal, and the constructor returns right after.
        dialog.show();
    }
}
