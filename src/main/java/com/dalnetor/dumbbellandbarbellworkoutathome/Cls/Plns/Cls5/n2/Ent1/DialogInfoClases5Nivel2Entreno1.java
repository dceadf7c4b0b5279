/*
 * Builds and shows a modal dialog that lists the fifteen exercises of this workout, one row per
 * exercise with a name, an animated GIF and a duration in seconds. All of the work happens inside
 * the constructor. It inflates the layout, wires the close button, fills each numbered row's text
 * view, GIF view and seconds label, and then shows the dialog. Row N uses view ids ending in N,
 * and each row's string resource has the same name as the GIF asset loaded for it, for example
 * string z64 and asset z64.gif in row 10. The object keeps no reference to the dialog, so callers
 * create it only to show the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1;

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
 * Has no fields. The instance can be thrown away right after construction, and the dialog stays on
 * screen through the window system until it is dismissed.
 */
public class DialogInfoClases5Nivel2Entreno1 {

    /**
     * The context must be able to host a dialog window; the exercise screen passes itself. Every
     * id looked up below must exist in cuadro_dialogo_clases_no_equip, because findViewById
     * returns null for a missing view and the next setText or setBytes call would then throw.
     */
    public DialogInfoClases5Nivel2Entreno1 (Context context) {

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, so this line has to stay above
        // the layout inflation. It removes the default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key close the dialog as well as the close button.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog. It does not touch the caller's paused
        // countdown, which stays paused after the dialog closes.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // The row order is the order the user sees. Row 10 (z64) is the exercise that P10 runs,
        // and row 9 (z32) is the name P10 speaks when its left arrow goes back.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);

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


        // Each GIF is read in full from the app assets into a byte array on the calling thread,
        // and its animation starts at once. Each row has its own try block, so a missing or
        // unreadable asset leaves only that row's GIF empty and the rows after it still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same literal 40, which matches the 40 seconds that P10 parses for
        // its own countdown.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        String seg01 ="40";
        secs01.setText(seg01);

        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        String seg02 ="40";
        secs02.setText(seg02);

        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        String seg03 ="40";
        secs03.setText(seg03);

        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        String seg04 ="40";
        secs04.setText(seg04);

        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        String seg05 ="40";
        secs05.setText(seg05);

        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        String seg06 ="40";
        secs06.setText(seg06);

        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        String seg07 ="40";
        secs07.setText(seg07);

        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        String seg08 ="40";
        secs08.setText(seg08);

        TextView secs09 = (TextView)dialog.findViewById(R.id.secs09);
        String seg09 ="40";
        secs09.setText(seg09);

        TextView secs10 = (TextView)dialog.findViewById(R.id.secs10);
        String seg10 ="40";
        secs10.setText(seg10);

        TextView secs11 = (TextView)dialog.findViewById(R.id.secs11);
        String seg11 ="40";
        secs11.setText(seg11);

        TextView secs12 = (TextView)dialog.findViewById(R.id.secs12);
        String seg12 ="40";
        secs12.setText(seg12);

        TextView secs13 = (TextView)dialog.findViewById(R.id.secs13);
        String seg13 ="40";
        secs13.setText(seg13);

        TextView secs14 = (TextView)dialog.findViewById(R.id.secs14);
        String seg14 ="40";
        secs14.setText(seg14);

        TextView secs15 = (TextView)dialog.findViewById(R.id.secs15);
        String seg15 ="40";
        secs15.setText(seg15);


        // The dialog is shown only after every row is filled, so it appears complete. The GIF
        // animations were already started above, before the window is visible.
        dialog.show();
    }

}
