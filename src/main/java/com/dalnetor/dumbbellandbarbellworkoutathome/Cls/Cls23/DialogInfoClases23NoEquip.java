/*
 * Builds and shows a dialog with no title that lists fifteen exercises. The constructor does all
 * the work: it inflates the layout and wires the close icon. It then fills fifteen text rows from
 * string resources and loads a GIF from the app assets into each of fifteen GifImageView slots. It
 * writes "40" into each seconds label and finally shows the dialog. Each row uses one name for
 * both its string and its GIF, so row 1 shows string z15 and asset z15.gif. Callers only construct
 * it and keep no reference; the dialog stays up until the user closes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23;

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
 * Holds no fields; the dialog is local to the constructor and afterwards is reachable only through
 * the close listener, which captures it.
 */
public class DialogInfoClases23NoEquip {

    /**
     * The context must be able to host a dialog window, as an Activity does, and its assets are
     * the source of every GIF loaded here.
     */
    public DialogInfoClases23NoEquip(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because the framework
        // rejects feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key also closes the dialog, in addition to the close icon.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define buttonCerrar, text01 to text15, gif01 to gif15 and secs01 to
        // secs15, since each is looked up by id and used without a null check.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The listener reaches the dialog through the final local variable; dismissing it is the
        // icon's only action.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z33);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z39);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z43);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z49);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z52);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z86);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z88);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z64);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z17);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z23);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z20);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z45);

        // Each block reads one asset fully into memory, passes the bytes to its view and starts
        // the animation. If the asset cannot be opened or read, the IOException is caught and that
        // slot stays blank while the rest of the dialog is still built.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // The asset name matches the string set for the same row above, so the text and the
            // animation of a row always go together.
            InputStream inputStream = context.getAssets().open("z15.gif");
            // toByteArray reads the stream to its end, so the whole GIF is in memory before
            // display, and all fifteen load on the calling thread before the dialog is shown.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The bytes have to be set before startAnimation, which plays whatever data the view
            // currently holds.
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        // Rows 6 and 7 take z49 and z52: a row's position and its asset number are unrelated, so
        // adding a row means adding both a string and an asset of the same name.
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        // Rows 8 and 9 use z86 and z88, and row 10 then drops back to z64, so the order follows
        // the layout and not the numbering of the names.
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z86.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z88.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        // z64 is also the asset that P10 plays for its timed step, so this list and that step show
        // the same animation.
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z20.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }

        // This is the last of the fifteen slots. A missing view id here would return null and
        // throw a NullPointerException from setBytes, which the catch does not cover because it
        // handles only IOException.
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("40");

        // The dialog is shown only after every row is filled; the seconds labels set just above
        // are static text and drive no timer.
        dialog.show();
    }
}
