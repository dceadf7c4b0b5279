/*
 * Builds and immediately shows a pop-up that lists fifteen exercises of one workout. Each row
 * pairs a text from string resources, an animated GIF read from the app's assets and a fixed "50"
 * seconds label. Everything happens in the constructor: it inflates the layout into a plain
 * Dialog, wires the close button, fills the rows in three passes (texts, GIFs, seconds) and then
 * calls show(). A caller only constructs the object with a window-capable Context; P10 does this
 * from its info button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5;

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
 * Holds no fields; an instance exists only to run the constructor, so callers can drop the
 * reference as soon as it returns.
 */
public class DialogInfoClases4Nivel3Entreno5 {
    /**
     * The context both creates the Dialog and supplies the AssetManager for the GIF bytes; each
     * call builds and shows a separate Dialog, and nothing is reused between calls.
     */
    public DialogInfoClases4Nivel3Entreno5(Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before content is added, so this has to come before
        // setContentView; requesting it afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key dismisses the dialog, in addition to the close button wired below.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background shape be what is seen,
        // without the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Views are looked up on the dialog, not on an activity, because they live in the dialog's
        // inflated layout; the cast requires the layout to declare buttonCerrar as an ImageView.
        ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // dismiss() only hides this dialog and touches nothing in the calling screen, so a timer
        // that P10 paused before opening it stays paused.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are matched by position: textNN, gifNN and secsNN with the same NN belong together,
        // and each row's string key equals the base name of its GIF asset (text01 shows z11, gif01
        // plays z11.gif). Moving an exercise means editing all three places.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText((R.string.z11));
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText((R.string.z15));
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText((R.string.z78));
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText((R.string.z01));
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText((R.string.z38));
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText((R.string.z73));
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText((R.string.z102));
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText((R.string.z37));
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText((R.string.z32));
        // Row 9 (z32) and row 10 (z64) are the names P10 uses as its previous and current
        // exercise, so row 10 describes the exercise P10 is timing.
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText((R.string.z64));
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText((R.string.z33));
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText((R.string.z55));
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText((R.string.z49));
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText((R.string.z43));
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText((R.string.z75));


        // Each GIF is read whole into a byte array and handed to the view, which decodes and
        // animates it. An IOException, such as a misspelled asset name, is caught per row, so only
        // that row stays without an animation and the rest still load.
        GifImageView mGifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The name is a case-sensitive path inside the assets folder and must match the file
            // shipped with the app.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            mGifImageView01.setBytes(bytes01);
            mGifImageView01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            mGifImageView02.setBytes(bytes02);
            mGifImageView02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            mGifImageView03.setBytes(bytes03);
            mGifImageView03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            mGifImageView04.setBytes(bytes04);
            mGifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            mGifImageView05.setBytes(bytes05);
            mGifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            mGifImageView06.setBytes(bytes06);
            mGifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            mGifImageView07.setBytes(bytes07);
            mGifImageView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            mGifImageView08.setBytes(bytes08);
            mGifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            mGifImageView09.setBytes(bytes09);
            mGifImageView09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            mGifImageView10.setBytes(bytes10);
            mGifImageView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            mGifImageView11.setBytes(bytes11);
            mGifImageView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            mGifImageView12.setBytes(bytes12);
            mGifImageView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            mGifImageView13.setBytes(bytes13);
            mGifImageView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            mGifImageView14.setBytes(bytes14);
            mGifImageView14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView mGifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            mGifImageView15.setBytes(bytes15);
            mGifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same "50", the same text P10 parses as its 50-second countdown.
        // These labels are plain strings and are not linked to that value, so changing one does
        // not change the other.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("50");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("50");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("50");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("50");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("50");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("50");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("50");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("50");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("50");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("50");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("50");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("50");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("50");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("50");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("50");

        // show() comes last, so the dialog appears with every row already filled and every loaded
        // animation already running.
        dialog.show();

    }


}
