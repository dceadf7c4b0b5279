/*
 * Builds and shows a dialog for the given context, listing fifteen rows. Each row pairs a
 * string-resource label, an animated GIF read from app assets under the same z-name, and a fixed
 * "40" seconds label. The dialog is created, filled and shown inside the constructor, and no
 * reference to it is kept afterwards. It closes through the close icon or, because it is
 * cancelable, the back key. P10 opens it from its exercise-list button after pausing its own
 * countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5;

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
 * Has no fields. All work runs in the constructor, so callers write new DC1ActM5(context) only for
 * its effect and discard the instance.
 */
public class DC1ActM5 {

    /**
     * c must be able to host a window, such as an Activity, because a Dialog is attached to it and
     * shown before the constructor returns.
     */
    public DC1ActM5(Context c) {

        // Declared final so the anonymous close listener below can capture it.
        final Dialog dialog = new Dialog(c);
        // A window feature must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Every findViewById below looks ids up in this layout. An id the layout lacks returns
        // null, and the next call on it would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing is the only action needed, because every view and GIF belongs to this
                // dialog.
                dialog.dismiss();
            }
        });

        // Rows 01 to 15 are filled three times below, once each for labels, GIFs and seconds. A
        // row's label resource and its GIF asset share one name, so changing a row means editing
        // the label, the GIF and the seconds line together.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z01);
        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z07);

        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z15);

        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z19);

        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z22);

        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z32);

        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z83);

        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z41);

        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z42);

        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z43);

        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z44);

        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z48);

        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z49);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z52);

        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z53);

        // Each GIF is read completely into memory from assets and passed to the view as bytes. A
        // missing or unreadable asset raises IOException, which is caught and ignored, so only
        // that row loses its animation while the rest still load.
        GifImageView gifView01 = dialog.findViewById(R.id.gif01);


        try {
            byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
            gifView01.setBytes(bytes01);
            gifView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView02 = dialog.findViewById(R.id.gif02);



        try {
            byte[] bytes02 = IOUtils.toByteArray(c.getAssets().open("z07.gif"));
            gifView02.setBytes(bytes02);
            gifView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifView03 = dialog.findViewById(R.id.gif03);


        try {
            byte[] bytes03 = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
            gifView03.setBytes(bytes03);
            gifView03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView04 = dialog.findViewById(R.id.gif04);



        try {
            byte[] bytes04 = IOUtils.toByteArray(c.getAssets().open("z19.gif"));
            gifView04.setBytes(bytes04);
            gifView04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView05 = dialog.findViewById(R.id.gif05);



        try {
            byte[] bytes05 = IOUtils.toByteArray(c.getAssets().open("z22.gif"));
            gifView05.setBytes(bytes05);
            gifView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView06 = dialog.findViewById(R.id.gif06);



        try {
            byte[] bytes06 = IOUtils.toByteArray(c.getAssets().open("z32.gif"));
            gifView06.setBytes(bytes06);
            gifView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView07 = dialog.findViewById(R.id.gif07);



        // Row 07 uses z83, which breaks the rising z-number order between z32 and z41. Its label
        // at text07 uses the same name, so the pair still match.
        try {
            byte[] bytes07 = IOUtils.toByteArray(c.getAssets().open("z83.gif"));
            gifView07.setBytes(bytes07);
            gifView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView08 = dialog.findViewById(R.id.gif08);



        try {
            byte[] bytes08 = IOUtils.toByteArray(c.getAssets().open("z41.gif"));
            gifView08.setBytes(bytes08);
            gifView08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView09 = dialog.findViewById(R.id.gif09);



        try {
            // Row 09 (z42) and row 10 (z43) are the names P10 uses as its previous exercise and
            // its own exercise.
            byte[] bytes09 = IOUtils.toByteArray(c.getAssets().open("z42.gif"));
            gifView09.setBytes(bytes09);
            gifView09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView10 = dialog.findViewById(R.id.gif10);



        try {
            byte[] bytes10 = IOUtils.toByteArray(c.getAssets().open("z43.gif"));
            gifView10.setBytes(bytes10);
            gifView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView11 = dialog.findViewById(R.id.gif11);



        try {
            byte[] bytes11 = IOUtils.toByteArray(c.getAssets().open("z44.gif"));
            gifView11.setBytes(bytes11);
            gifView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView12 = dialog.findViewById(R.id.gif12);



        try {
            byte[] bytes12 = IOUtils.toByteArray(c.getAssets().open("z48.gif"));
            gifView12.setBytes(bytes12);
            gifView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView13 = dialog.findViewById(R.id.gif13);



        try {
            byte[] bytes13 = IOUtils.toByteArray(c.getAssets().open("z49.gif"));
            gifView13.setBytes(bytes13);
            gifView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView14 = dialog.findViewById(R.id.gif14);



        try {
            byte[] bytes14 = IOUtils.toByteArray(c.getAssets().open("z52.gif"));
            gifView14.setBytes(bytes14);
            gifView14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifView15 = dialog.findViewById(R.id.gif15);



        try {
            byte[] bytes15 = IOUtils.toByteArray(c.getAssets().open("z53.gif"));
            gifView15.setBytes(bytes15);
            gifView15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same literal "40", which matches the 40 seconds P10 parses for its
        // countdown. The value is not read from P10, so the two have to be kept equal by hand.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show() comes last, so the dialog opens already populated and each GIF's animation has
        // already been started.
        dialog.show();
    }
}
