/*
 * Builds and immediately shows a dialog that fills fifteen numbered slots of the
 * cuadro_dialogo_clases_no_equip layout, each with a text, an animated GIF and a count. All the
 * work happens in the constructor, so creating the object is the whole call, and callers such as
 * P10 do not keep the instance. Slot n gets a string resource and the asset GIF with the same base
 * name (z11 with z11.gif, z15 with z15.gif, and so on). Every count slot shows the literal 35. The
 * dialog stays up until the close icon is tapped or the user backs out, since it is cancelable.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12;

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
 * Has no fields: the Context is used only while the constructor runs, to build the dialog and to
 * open asset files.
 */
public class DialogInfoClases6Nivel1Entreno12 {

    /**
     * The order of steps matters: the window feature must be requested before setContentView, and
     * the content view must be set before any findViewById. Otherwise the lookups return null and
     * the first setText fails.
     */
    public DialogInfoClases6Nivel1Entreno12(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own background instead of
        // sitting inside the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The anonymous listener captures the dialog reference, which is why dialog is declared
        // final. Tapping the icon dismisses the same dialog this constructor showed.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text slots 01 to 15 get fixed string resources. Each resource's base name is reused
        // below as a GIF asset file name, so renaming one side and not the other leaves a slot's
        // text and animation out of step.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z11);

        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z15);

        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z78);

        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z01);

        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z38);

        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z73);

        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z102);

        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z37);

        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z32);

        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z64);

        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z33);

        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z55);

        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z49);

        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z43);

        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z75);

        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, hands
        // the bytes to the view and starts its animation. A missing or unreadable asset throws
        // IOException, which is swallowed. That slot then stays blank, and the blocks after it
        // still run.
        final GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // open resolves the name against the root of the app's assets folder, so z11.gif must
            // sit there under exactly this name.
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            // This slot needs z102.gif in the same assets folder. As in every block, a failure
            // here affects only this one view.
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z75.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Count slots 01 to 15 all get the same literal text "35" rather than a resource. The
        // value is therefore not localized, and changing it means editing each of the fifteen
        // lines.
        TextView textViewSecs01 = dialog.findViewById(R.id.secs01);
        textViewSecs01.setText("35");

        TextView textViewSecs02 = dialog.findViewById(R.id.secs02);
        textViewSecs02.setText("35");

        TextView textViewSecs03 = dialog.findViewById(R.id.secs03);
        textViewSecs03.setText("35");

        TextView textViewSecs04 = dialog.findViewById(R.id.secs04);
        textViewSecs04.setText("35");

        TextView textViewSecs05 = dialog.findViewById(R.id.secs05);
        textViewSecs05.setText("35");

        TextView textViewSecs06 = dialog.findViewById(R.id.secs06);
        textViewSecs06.setText("35");

        TextView textViewSecs07 = dialog.findViewById(R.id.secs07);
        textViewSecs07.setText("35");

        TextView textViewSecs08 = dialog.findViewById(R.id.secs08);
        textViewSecs08.setText("35");

        TextView textViewSecs09 = dialog.findViewById(R.id.secs09);
        textViewSecs09.setText("35");

        TextView textViewSecs10 = dialog.findViewById(R.id.secs10);
        textViewSecs10.setText("35");

        TextView textViewSecs11 = dialog.findViewById(R.id.secs11);
        textViewSecs11.setText("35");

        TextView textViewSecs12 = dialog.findViewById(R.id.secs12);
        textViewSecs12.setText("35");

        TextView textViewSecs13 = dialog.findViewById(R.id.secs13);
        textViewSecs13.setText("35");

        TextView textViewSecs14 = dialog.findViewById(R.id.secs14);
        textViewSecs14.setText("35");

        TextView textViewSecs15 = dialog.findViewById(R.id.secs15);
        textViewSecs15.setText("35");


        // show comes last, so the dialog appears only after every text and GIF slot is filled. The
        // GIF animations were already started on views that were not yet on screen.
        dialog.show();
    }
}
