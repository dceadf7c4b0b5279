/*
 * Shows a dialog listing the fifteen exercises of this workout. Each row pairs a name from a
 * string resource with a looping GIF read from an asset whose file name matches that resource's
 * name, plus a fixed seconds label. Everything is built and filled inside the constructor, which
 * ends by showing the dialog. No reference to the dialog is kept after that, so callers such as
 * P10 create it with new and then ignore the object.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19;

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

public class DialogInfoClases6Nivel3Entreno19 {

    /**
     * Creating an instance is the whole effect: constructing it builds, fills and shows a fresh
     * dialog, so each call opens another copy.
     */
    public DialogInfoClases6Nivel3Entreno19(Context context) {
        final Dialog dialog = new Dialog(context);
        // The window feature must be requested before setContentView, or the platform rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // With a transparent window background, the only thing drawn around the content is
        // whatever the layout itself draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close image is the explicit way out. Because the dialog is cancelable, the back key
        // also dismisses it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // Row N uses textNN, gifNN and secsNN with the same NN, so a row's label, animation and
        // seconds must be kept in step when one of them changes. Rows 3 and 15 both use z38.
        TextView ejercicio01 = (TextView) dialog.findViewById(R.id.text01);
        ejercicio01.setText(R.string.z63);
        TextView ejercicio02 = (TextView) dialog.findViewById(R.id.text02);
        ejercicio02.setText(R.string.z33);
        TextView ejercicio03 = (TextView) dialog.findViewById(R.id.text03);
        ejercicio03.setText(R.string.z38);
        TextView ejercicio04 = (TextView) dialog.findViewById(R.id.text04);
        ejercicio04.setText(R.string.z39);
        TextView ejercicio05 = (TextView) dialog.findViewById(R.id.text05);
        ejercicio05.setText(R.string.z43);
        TextView ejercicio06 = (TextView) dialog.findViewById(R.id.text06);
        ejercicio06.setText(R.string.z49);
        TextView ejercicio07 = (TextView) dialog.findViewById(R.id.text07);
        ejercicio07.setText(R.string.z52);
        TextView ejercicio08 = (TextView) dialog.findViewById(R.id.text08);
        ejercicio08.setText(R.string.z55);
        TextView ejercicio09 = (TextView) dialog.findViewById(R.id.text09);
        ejercicio09.setText(R.string.z64);
        TextView ejercicio10 = (TextView) dialog.findViewById(R.id.text10);
        ejercicio10.setText(R.string.z65);
        TextView ejercicio11 = (TextView) dialog.findViewById(R.id.text11);
        ejercicio11.setText(R.string.z74);
        TextView ejercicio12 = (TextView) dialog.findViewById(R.id.text12);
        ejercicio12.setText(R.string.z78);
        TextView ejercicio13 = (TextView) dialog.findViewById(R.id.text13);
        ejercicio13.setText(R.string.z83);
        TextView ejercicio14 = (TextView) dialog.findViewById(R.id.text14);
        ejercicio14.setText(R.string.z32);
        TextView ejercicio15 = (TextView) dialog.findViewById(R.id.text15);
        ejercicio15.setText(R.string.z38);

        // Each GIF is read fully into memory from the app assets, handed to the view, then
        // started. An IOException is swallowed, so a missing asset leaves that one view empty
        // while the other rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        // Asset z38.gif is loaded here and again for gif15, which matches the repeated z38 text
        // resource in rows 3 and 15.
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException e) {
        }
        // Row 14 uses z32, which is not the next number in the sequence. The asset name and the
        // string resource must still match each other.
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException e) {
        }
        // Second copy of z38.gif. The same bytes are read from the assets again rather than shared
        // with gif03.
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException e) {
        }

        // All fifteen rows show the literal string "35" rather than a resource, so this value is
        // neither localized nor derived from any timer. P10 itself counts down 40 seconds.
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

        // The dialog is shown only after every row has been filled, so it never appears half
        // populated.
        dialog.show();

    }

}
