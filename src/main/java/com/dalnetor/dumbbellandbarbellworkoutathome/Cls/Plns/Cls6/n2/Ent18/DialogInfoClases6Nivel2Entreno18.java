/*
 * Builds and shows an untitled popup that lists fifteen exercise rows. Each row gets a name
 * string, a looping GIF read from the app's assets and a fixed "35" seconds label. All work
 * happens in the constructor: it inflates the layout, makes the close icon dismiss the popup,
 * fills text01–text15, gif01–gif15 and secs01–secs15 in matching order, then shows the dialog.
 * Callers simply write new and drop the reference, because the dialog lives on through its own
 * window until it is dismissed. Each row's string resource and GIF asset share a base name, e.g.
 * row 1 uses R.string.z78 and "z78.gif".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18;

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
 * Has no fields or other members; it exists only for the side effects of its constructor.
 */
public class DialogInfoClases6Nivel2Entreno18 {
    /**
     * The context both creates the dialog and opens the assets; P10 passes itself, an Activity,
     * which can host a dialog window.
     */
    public DialogInfoClases6Nivel2Entreno18(Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added, so this order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and taps outside the window can dismiss the popup as well as the close
        // icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on its id existing in this layout; a missing id returns
        // null, and the setText or setBytes that follows would then throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView closeView = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only dismisses the popup; nothing is passed back to the screen that opened it.
                dialog.dismiss();

            }
        });

        // Rows 1, 8 and 9 all use z78 and rows 5 and 13 both use z45, so the list really does
        // repeat exercises.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z78);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z39);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z51);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z12);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z45);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z11);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z15);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z78);

        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z78);

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z38);

        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z22);

        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z74);

        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z45);

        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z33);

        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z79);

        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, hands
        // it to the view and starts the animation; a repeated exercise reads its file again into a
        // separate array.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView01.setBytes(bytes);
            // If the asset is missing or unreadable, the IOException is swallowed and only this
            // row's GIF stays empty; the remaining rows and the labels are still filled.
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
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
            // Rows 8 and 9 read z78.gif again, matching their text rows above, so row order
            // between text and GIF blocks must stay in step when rows are edited.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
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
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }


        // The durations are literal text rather than resources, and all fifteen read "35"
        // regardless of any timer value elsewhere.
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

        // Shown last, so every row is already filled when the window appears.
        dialog.show();
    }
}
