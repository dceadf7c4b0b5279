/*
 * Builds and immediately shows a one-off modal dialog that lists fifteen exercise rows, each with
 * a caption, an animated GIF read from the app's assets and a seconds label. All work happens in
 * the constructor, and the object keeps no state, so a caller only needs `new
 * DialogInfoClases7Nivel2(context)`. The dialog's inflated layout must contain text01..text15,
 * gif01..gif15, secs01..secs15 and buttonCerrar. If any of these is missing, the cast-and-call
 * chain fails with a NullPointerException before the dialog appears. Row N uses the same resource
 * name for its caption string and its GIF asset, so the two stay paired.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2;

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

public class DialogInfoClases7Nivel2 {
    /**
     * The context must be able to host a Dialog, such as an Activity like P10, which passes
     * itself. It also supplies the AssetManager for the GIF files.
     */
    public DialogInfoClases7Nivel2(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflates the layout that every findViewById call below searches. It must run before
        // those lookups, or they return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Wires the close icon to dismiss the dialog. Dismissing only hides this dialog and does
        // not touch the screen that opened it.
        ImageView imCloseDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        imCloseDialog.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );


        //ÍNDICE
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // The fifteen caption rows are filled in a fixed order. Their string ids match the GIF
        // asset names used further down. For example, text05 shows z23 and gif05 plays z23.gif, so
        // changing one row means changing both places.
        text01.setText(R.string.z02);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z52);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z44);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z23);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z38);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z78);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z93);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z88);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z63);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z45);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z39);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z75);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z49);


        //GIF'S
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF sits in its own try block, so a missing or unreadable asset leaves only that
        // view empty. The remaining fourteen still load, and the dialog still shows.
        try {
            // Reads the whole asset into a byte array in memory; GifImageView takes the complete
            // file as bytes rather than a stream.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            // The bytes must be set before startAnimation, because playback decodes frames from
            // the bytes stored here.
            gifImageView01.setBytes(bytes01);
            // Starts looping playback at once. The view is never stopped explicitly in this class,
            // so it keeps playing until the dialog's views go away.
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        // The same read, set and start pattern repeats for gif02 through gif15, each paired with
        // the caption of the same row number.
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        //Segundos
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every seconds label gets the same literal text "40", not a string resource, so it is not
        // translated and does not follow any timer value.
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
        // Shown only after every view is populated, so the user never sees empty rows fill in. Any
        // IOException has already been swallowed by this point.
        dialog.show();
    }
}
