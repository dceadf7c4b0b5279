/*
 * Builds and immediately shows a dialog listing fifteen exercises, each with a name from string
 * resources, an animated GIF read from the app's assets and a fixed "50" in its seconds field. All
 * the work happens in the constructor, so creating the object is what displays the dialog and
 * callers keep no reference to it. Row n uses textNN, gifNN and secsNN, and each row's string
 * resource shares its name with its GIF file (z04 with z04.gif, z19 with z19.gif and so on), so
 * adding, removing or reordering a row means changing all three blocks together.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3;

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

/**
 * Holds no fields: after the constructor returns, the dialog is reachable only through its window
 * and the close listener that captured it.
 */
public class DialogInfoClases3NoEquip {
    /**
     * The context must be able to host a dialog window, and its AssetManager supplies the GIF
     * files, so an application context without a window would not work for showing the dialog.
     */
    public DialogInfoClases3NoEquip(Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, which is why this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background removes the default dialog frame, so only the shapes
        // drawn by the layout itself are visible.
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        // findViewById on the dialog works from here on because setContentView has inflated the
        // layout, even though the dialog is not shown yet.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The dialog local is final so this anonymous listener can capture it and dismiss it
        // later.
        ImageView buttonclose = dialog.findViewById(R.id.buttonCerrar);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
			}
        });

		((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z04);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z19);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z21);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z28);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z39);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z44);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z54);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z71);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z72);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z75);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z91);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z96);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z100);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z105);

        // Each GIF block reads the whole asset into a byte array, hands it to the view and starts
        // the animation. An IOException, for example a missing file, is caught and ignored, so
        // that slot stays blank while the other rows and the dialog still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            // IOUtils.toByteArray reads the stream to its end, so the full GIF sits in memory
            // before the view decodes it.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z04.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z19.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z21.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

		// Rows continue with the same pattern; gif07 pairs with text07 and R.string.z44, matching
		// the asset z44.gif.
		GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z54.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z71.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z72.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z91.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z96.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

		GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z100.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }

		// The last row, gif15, pairs with text15 and z105; the layout must contain every id used
		// here, since a missing one would make findViewById return null and the setText or
		// setBytes call would throw.
		GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z105.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("50");

        // The dialog is shown only after every text, GIF and seconds field has been filled, so it
        // appears complete on first draw.
        dialog.show();


    }
}
