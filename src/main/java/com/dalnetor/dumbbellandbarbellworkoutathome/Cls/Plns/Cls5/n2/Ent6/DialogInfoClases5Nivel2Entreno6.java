/*
 * Builds and shows a title-less pop-up listing fifteen workout rows, each with a label from string
 * resources, an animated GIF read from the app's assets and a fixed "40" seconds label. The
 * constructor does all the work in one pass: it creates the dialog, inflates the layout, wires the
 * close icon, fills every row and finally shows it. No reference needs to be kept afterwards; P10
 * simply calls new on it for this side effect and pauses its own workout first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6;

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

public class DialogInfoClases5Nivel2Entreno6 {
    /**
     * The context must be able to host a dialog window; P10 passes itself, an activity.
     */
    public DialogInfoClases5Nivel2Entreno6(Context context) {
        //Dialogo
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The views looked up below exist only after this call; findViewById on the dialog returns
        // null before it.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        //Cerrar dialogo
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Row n's text, GIF and seconds views share the same two-digit suffix, and each row uses
        // one code for both its string resource and its GIF file name. Row 3, for example, gets
        // R.string.z63 and "z63.gif". Codes may repeat: rows 1 and 9 both use z01, and rows 5 and
        // 13 both use z28.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z01);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z02);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z63);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z07);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z28);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z11);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z15);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z78);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z01);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z38);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z22);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z73);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z28);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z32);
        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z102);
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into a byte array, hands it to the view and starts
        // the animation. An IOException, such as a missing asset, is swallowed, so only that row
        // stays without animation and the remaining rows are still filled.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            // z01.gif is read again from assets for row 9; its bytes are not shared with row 1.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }
        // Every row shows the same fixed "40", which matches the 40-second duration P10 counts
        // down for its exercise.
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
        // Showing the dialog last means it appears fully populated, with its animations already
        // started.
        dialog.show();
    }
}
