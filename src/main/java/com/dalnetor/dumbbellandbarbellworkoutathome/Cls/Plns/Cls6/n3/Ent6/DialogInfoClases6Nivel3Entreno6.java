/*
 * Builds and shows a modal dialog with fifteen exercise rows. Each row gets a name from a string
 * resource, an animated GIF read from the app's assets, and a fixed seconds label. All the work
 * happens in the constructor, so creating an instance is what shows the dialog. No reference to
 * the dialog is kept, and it lives until the user dismisses it. Row n uses the layout ids textNN,
 * gifNN and secsNN, and its string resource and asset file share one base name so each label
 * matches its animation.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6;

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

public class DialogInfoClases6Nivel3Entreno6 {

    /**
     * Called with the hosting activity itself, since a Dialog needs a context that can own a
     * window.
     */
    public DialogInfoClases6Nivel3Entreno6(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Besides this close icon, setCancelable(true) also lets the back key dismiss the dialog.
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The same local is reused for every row. If the layout lacks one of these ids,
        // findViewById returns null and setText throws, so the dialog is never shown.
        TextView text;

        text = (TextView)dialog.findViewById(R.id.text01);
        text.setText(R.string.z01);
        text = (TextView)dialog.findViewById(R.id.text02);
        text.setText(R.string.z02);
        text = (TextView)dialog.findViewById(R.id.text03);
        text.setText(R.string.z63);
        text = (TextView)dialog.findViewById(R.id.text04);
        text.setText(R.string.z07);
        text = (TextView)dialog.findViewById(R.id.text05);
        text.setText(R.string.z28);
        text = (TextView)dialog.findViewById(R.id.text06);
        text.setText(R.string.z11);
        text = (TextView)dialog.findViewById(R.id.text07);
        text.setText(R.string.z15);
        text = (TextView)dialog.findViewById(R.id.text08);
        text.setText(R.string.z78);
        // Rows are not unique: row 9 repeats z01 from row 1, and row 13 repeats z28 from row 5.
        text = (TextView)dialog.findViewById(R.id.text09);
        text.setText(R.string.z01);
        text = (TextView)dialog.findViewById(R.id.text10);
        text.setText(R.string.z38);
        text = (TextView)dialog.findViewById(R.id.text11);
        text.setText(R.string.z22);
        text = (TextView)dialog.findViewById(R.id.text12);
        text.setText(R.string.z73);
        text = (TextView)dialog.findViewById(R.id.text13);
        text.setText(R.string.z28);
        text = (TextView)dialog.findViewById(R.id.text14);
        text.setText(R.string.z32);
        text = (TextView)dialog.findViewById(R.id.text15);
        text.setText(R.string.z102);

        // Each block reads the whole asset into memory with IOUtils.toByteArray, hands the bytes
        // to the GifImageView and starts it looping. If the asset cannot be opened, the
        // IOException is swallowed and only that row stays without an animation while the others
        // still load.
        GifImageView gif;

        gif = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        // Same asset as gif01, matching the repeated z01 text in row 9.
        gif = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif13);
        try {
            // Reuses z28.gif, matching row 13's repeated text.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        gif = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the literal "45"; nothing here reads a duration from elsewhere, so
        // changing a row's time means editing these strings.
        TextView secs;

        secs = (TextView)dialog.findViewById(R.id.secs01);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs02);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs03);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs04);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs05);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs06);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs07);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs08);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs09);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs10);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs11);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs12);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs13);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs14);
        secs.setText("45");
        secs = (TextView)dialog.findViewById(R.id.secs15);
        secs.setText("45");
        // show() comes last, so the dialog appears with every text and animation already filled
        // in; the GIFs were started before it became visible.
        dialog.show();

    }
}
