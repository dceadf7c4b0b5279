/*
 * Builds and immediately shows an info dialog that lists fifteen entries. Each entry fills a text
 * row from a string resource, an animated GIF read from the app's assets, and a fixed "45" seconds
 * label. All the work happens inside the constructor: it inflates the layout, wires the close
 * icon, and then fills the text rows, the GIF views and the seconds labels in three passes. The
 * shared suffix 01 to 15 is what ties one row's views together across those passes. No reference
 * is kept, because the window system holds the dialog until it is dismissed, so callers simply
 * write new and drop the result.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11;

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
 * Has no fields or other methods, so constructing an instance is the whole action and the instance
 * itself carries nothing.
 */
public class DialogInfoClases5Nivel3Entreno11 {

    /**
     * The context must be one that can show a dialog window, such as the calling Activity, and it
     * also supplies the AssetManager the GIFs are read from.
     */
    public DialogInfoClases5Nivel3Entreno11(Context context) {
        // Declared final so the anonymous close listener below can capture it and call dismiss.
        final Dialog dialog = new Dialog(context);
        // A window feature has to be requested before setContentView, which is why this call comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every later findViewById looks up ids in this layout, so an id missing from it returns
        // null and the following setText or setOnClickListener throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses; setCancelable(true) above also lets the back key or a
        // touch outside close the dialog.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are numbered 01 to 15, and the string set on textNN names the entry whose GIF of
        // the same name goes into gifNN below; for example, text09 gets z64 and gif09 plays
        // z64.gif.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z64);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z65);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z74);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z78);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z83);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);
        // Row 15 reuses row 3's string z38, and gif15 likewise reuses z38.gif, so that entry
        // appears twice in the list.
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z38);


        // Each block reads the whole asset into a byte array with IOUtils.toByteArray and only
        // then hands it to the view, and setBytes has to come before startAnimation or there is
        // nothing to play.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF has its own try, so an IOException from a missing or unreadable asset leaves
        // only that view empty while the remaining blocks still run.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }

        // All fifteen labels get the same literal "45", not a string resource, so the value is
        // neither translated nor tied to any timer.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("45");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("45");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("45");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("45");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("45");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("45");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("45");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("45");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("45");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("45");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("45");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("45");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("45");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("45");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("45");

        // show() comes last, after every view is filled, so the dialog first appears complete, and
        // the constructor returns right after it.
        dialog.show();

    }

}
