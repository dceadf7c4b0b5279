/*
 * Builds a modal dialog and shows it at once. The dialog lists fifteen rows, and each row pairs a
 * string resource, an animated GIF read from the app's assets and a fixed seconds label. All of
 * the work happens in the constructor. It inflates the layout and wires the close icon, fills the
 * fifteen text rows, then the fifteen GIF views, then the fifteen seconds labels, and calls show()
 * last. The caller needs no reference to the object afterwards, because the dialog runs on its own
 * once shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12;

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
 * The class has no fields or other methods, so creating an instance is the whole effect: each
 * `new` builds and shows a separate dialog.
 */
public class DialogInfoClases12NoEquip {


    /**
     * The context both creates the Dialog and opens the assets, so it must support both. P10
     * passes its own Activity.
     */
    public DialogInfoClases12NoEquip(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before any content is set, which is why
        // this comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own drawn shape show, instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below relies on this layout having the id. A missing id returns null,
        // and the setText or setBytes call that follows would then throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses the dialog. In P10, opening the dialog has already paused
        // the workout, and closing it does not resume it; only P10's continue control does that.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Row n takes its text from the same resource number that row n's GIF uses as its asset
        // name further down (z46 with z46.gif, and so on). If an entry is changed in one list, it
        // must be changed in the other so the rows stay aligned.
        TextView ejer01 = dialog.findViewById(R.id.text01);
        ejer01.setText(R.string.z46);
        TextView ejer02 = dialog.findViewById(R.id.text02);
        ejer02.setText(R.string.z47);
        TextView ejer03 = dialog.findViewById(R.id.text03);
        ejer03.setText(R.string.z48);
        TextView ejer04 = dialog.findViewById(R.id.text04);
        ejer04.setText(R.string.z49);
        TextView ejer05 = dialog.findViewById(R.id.text05);
        ejer05.setText(R.string.z50);
        TextView ejer06 = dialog.findViewById(R.id.text06);
        ejer06.setText(R.string.z51);
        TextView ejer07 = dialog.findViewById(R.id.text07);
        // The numbering is not consecutive (z53, then z62, then z65), so the rows cannot be
        // generated from a counter without a lookup table.
        ejer07.setText(R.string.z53);
        TextView ejer08 = dialog.findViewById(R.id.text08);
        ejer08.setText(R.string.z62);
        TextView ejer09 = dialog.findViewById(R.id.text09);
        ejer09.setText(R.string.z65);
        TextView ejer10 = dialog.findViewById(R.id.text10);
        ejer10.setText(R.string.z66);
        TextView ejer11 = dialog.findViewById(R.id.text11);
        ejer11.setText(R.string.z67);
        TextView ejer12 = dialog.findViewById(R.id.text12);
        ejer12.setText(R.string.z68);
        TextView ejer13 = dialog.findViewById(R.id.text13);
        ejer13.setText(R.string.z69);
        TextView ejer14 = dialog.findViewById(R.id.text14);
        ejer14.setText(R.string.z70);
        TextView ejer15 = dialog.findViewById(R.id.text15);
        ejer15.setText(R.string.z71);


        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, hands
        // the bytes to the view and starts its animation. Each block has its own try, so a missing
        // or unreadable asset leaves only that view blank while the remaining GIFs still load.
        GifImageView gifImageBasic01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z46.gif"));
            gifImageBasic01.setBytes(bytes);
            gifImageBasic01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z47.gif"));
            gifImageBasic02.setBytes(bytes);
            gifImageBasic02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z48.gif"));
            gifImageBasic03.setBytes(bytes);
            gifImageBasic03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageBasic04.setBytes(bytes);
            gifImageBasic04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z50.gif"));
            gifImageBasic05.setBytes(bytes);
            gifImageBasic05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageBasic06.setBytes(bytes);
            gifImageBasic06.startAnimation();
        } catch (IOException ex) {
        }
        // Row seven uses z53.gif, which matches the z53 text set for row seven above.
        GifImageView gifImageBasic07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z53.gif"));
            gifImageBasic07.setBytes(bytes);
            gifImageBasic07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gifImageBasic08.setBytes(bytes);
            gifImageBasic08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gifImageBasic09.setBytes(bytes);
            gifImageBasic09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z66.gif"));
            gifImageBasic10.setBytes(bytes);
            gifImageBasic10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z67.gif"));
            gifImageBasic11.setBytes(bytes);
            gifImageBasic11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z68.gif"));
            gifImageBasic12.setBytes(bytes);
            gifImageBasic12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z69.gif"));
            gifImageBasic13.setBytes(bytes);
            gifImageBasic13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageBasic14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gifImageBasic14.setBytes(bytes);
            gifImageBasic14.startAnimation();
        } catch (IOException ex) {
        }
        // The last GIF row, z71.gif, pairs with text15 and z71.
        GifImageView gifImageBasic15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z71.gif"));
            gifImageBasic15.setBytes(bytes);
            gifImageBasic15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same literal "40". This matches the 40-second duration P10 parses
        // for its timer, but the two are not linked, so changing the timer does not update these
        // labels.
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

        // show() runs only after all views are filled. Reading the assets and handing the GIF
        // bytes to the views happen beforehand, on the thread that called the constructor; in P10
        // that is a click handler.
        dialog.show();
    }
}
