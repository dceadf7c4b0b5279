/*
 * Builds and immediately shows a modal info dialog listing the routine's exercises. It fills
 * fifteen numbered rows in the layout cuadro_dialogo_clases_no_equip, and each row gets an
 * exercise name string, an animated GIF read from the app assets, and a seconds label. All the
 * work happens inside the constructor. The caller only writes new
 * DialogInfoClases5Nivel3Entreno14(context) and keeps no reference, and the dialog lives until the
 * user closes it. Row n uses the views textNN, gifNN and secsNN, so the layout must contain all
 * fifteen of each, or findViewById returns null and the next setText or setBytes call throws. P10
 * opens this dialog from its info button after pausing its own countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14;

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

public class DialogInfoClases5Nivel3Entreno14 {


    /**
     * The context is used both to create the Dialog and to open the GIF assets; P10 passes itself.
     */
    public DialogInfoClases5Nivel3Entreno14(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView adds content, otherwise
        // Android throws; with no title bar the layout fills the whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame, and setCancelable(true) above lets the back key dismiss it too.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the only control wired here; once dismissed, nothing else holds the
        // dialog.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows follow the routine's order and a name may repeat: z78 fills rows 1, 8 and 9, and
        // z45 fills rows 5 and 13. Each row still gets its own view and reads its own copy of the
        // GIF bytes.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z78);
        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z39);
        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z51);
        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z12);
        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z45);
        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z11);
        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z15);
        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z78);
        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z78);
        // Row 10 (z38) is the exercise P10 plays, and row 9 (z78) is the name P10 speaks when
        // going back to M9.
        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z38);
        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z22);
        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z74);
        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z45);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z33);
        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z79);


        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the GifImageView and starts playback. The asset file name is the row's string
        // name plus ".gif".
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // If an asset is missing or unreadable, the IOException is caught and ignored. That row
        // then shows no animation, and the remaining rows still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }


        // Every row's seconds label gets the same literal "35"; these are display text only and
        // drive no timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // show() is called only after all rows are filled, so the dialog first appears complete.
        dialog.show();
    }
}
