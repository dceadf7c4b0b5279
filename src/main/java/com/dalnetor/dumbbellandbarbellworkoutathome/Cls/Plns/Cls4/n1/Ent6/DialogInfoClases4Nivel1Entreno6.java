/*
 * Builds and shows a cancelable dialog that lists fifteen exercises, all of it inside the
 * constructor. Each row pairs a string resource, an animated GIF read from assets and a fixed
 * duration label of "40". Rows are matched by index: text0N, gif0N and secs0N fill the same row,
 * and each GIF asset has the same name as that row's string resource (text01 gets z11, gif01 gets
 * z11.gif). P10 creates it from its info button after stopping its GIF and setting isPaused, so
 * P10's countdown cancels itself on the next tick and stays stopped while this dialog is open. No
 * reference to the dialog is kept by the caller.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6;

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
 * Diálogo con información e imágenes GIF sobre los ejercicios de la clase 4 nivel 1 entreno 6.
 */
public class DialogInfoClases4Nivel1Entreno6 {

    // Constructor de la clase
    public DialogInfoClases4Nivel1Entreno6(Context context) {
        // Declared final so the anonymous click listener below can capture it and call dismiss on
        // it.
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView; Android throws an
        // AndroidRuntimeException if a window feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the shapes
        // drawn by the layout itself are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout; if an id is missing from it, the lookup
        // returns null and the following setText, setBytes or setOnClickListener call throws
        // NullPointerException, so the constructor stops before show() and no dialog appears.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Botón Cerrar
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Closing here only dismisses the dialog; P10's isPaused flag is left true, so the workout
        // stays paused until the user presses P10's play button, which rebuilds the timer from the
        // saved remaining time.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is enough to close the dialog; there is no other state in this class to
                // reset.
                dialog.dismiss();
            }
        });

        // Textos de los ejercicios
        TextView text1 = (TextView) dialog.findViewById(R.id.text01);
        // The order of string ids in this block defines the row order; the GIF asset names and the
        // secs rows below follow the same order, so reordering one list without the others would
        // pair a name with the wrong animation.
        text1.setText(R.string.z11);
        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z15);
        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z78);
        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z01);
        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z38);
        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z73);
        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z102);
        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z37);
        TextView text9 = (TextView) dialog.findViewById(R.id.text09);
        text9.setText(R.string.z32);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // GIF 1
        GifImageView gif1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The whole asset is read into a byte array because GifImageView is fed with setBytes
            // rather than a stream. If the asset is missing, open throws IOException, the empty
            // catch swallows it, and only this row is left without animation while the remaining
            // rows still load.
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif1.setBytes(bytes1);
            // Starting the animation before show() means each GIF is already running when the
            // dialog appears.
            gif1.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 2
        GifImageView gif2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            // Same pattern as the first row: a failure loading z15.gif leaves gif02 blank and does
            // not affect the other rows.
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif2.setBytes(bytes2);
            gif2.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 3
        GifImageView gif3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif3.setBytes(bytes3);
            gif3.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 4
        GifImageView gif4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif4.setBytes(bytes4);
            gif4.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 5
        GifImageView gif5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif5.setBytes(bytes5);
            gif5.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 6
        GifImageView gif6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif6.setBytes(bytes6);
            gif6.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 7
        GifImageView gif7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            // This row's asset name has three digits; the pattern is unchanged, since the string
            // is only used as a literal asset path.
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif7.setBytes(bytes7);
            gif7.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 8
        GifImageView gif8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif8.setBytes(bytes8);
            gif8.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 9
        GifImageView gif9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes9 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif9.setBytes(bytes9);
            gif9.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 10
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 11
        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif11.setBytes(bytes11);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 12
        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif12.setBytes(bytes12);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 13
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif13.setBytes(bytes13);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 14
        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif14.setBytes(bytes14);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }

        // GIF 15
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            // The last row follows the same read, set and start sequence; after it, every GIF that
            // loaded is animating independently of the others.
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif15.setBytes(bytes15);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }

        // Duración de los ejercicios
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Durations are literal strings and are not taken from the exercise activity; P10
        // separately hard-codes "40" as its countdown length (40 * 1000 = 40000 ms), so changing
        // the time in one place does not update the other.
        secs01.setText("40");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show() runs last so that every text, GIF and duration is already set when the dialog
        // appears; because load failures above are swallowed, the dialog is still shown even if
        // some animations are missing.
        dialog.show();
    }

}
