/*
 * Builds and shows a modal dialog that lists fifteen exercises, one row each, with a title from a
 * string resource, a looping GIF read from the app's assets and a fixed seconds label. All the
 * work happens in the constructor, so a caller only writes new
 * DialogInfoClases4Nivel3Entreno1(context) and needs no reference afterwards. The close icon
 * dismisses the dialog. The GIF rows load one by one, and a missing or unreadable asset leaves
 * only that row's image blank.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1;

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
 * The type has no fields and no other methods. Constructing it is the whole API: the dialog is
 * created, filled and shown before the constructor returns.
 */
public class DialogInfoClases4Nivel3Entreno1 {
    public DialogInfoClases4Nivel3Entreno1(Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss this
        // exact dialog instance.
        final Dialog dialog = new Dialog(context);
        // Android requires requestWindowFeature to run before setContentView, so this call must
        // stay ahead of the layout line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also dismisses the dialog without going through the close
        // icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show, instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain buttonCerrar plus text01 to text15, gif01 to gif15 and secs01 to
        // secs15. If any id is missing, findViewById returns null and the call on it throws a
        // NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row order is fixed by the numbered ids. The string resource on each textNN line must
        // match the asset loaded into gifNN below; for example, row 1 pairs z11 with z11.gif.
        TextView text01  = dialog.findViewById(R.id.text01);text01.setText(R.string.z11);
        TextView text02  = dialog.findViewById(R.id.text02);text02.setText(R.string.z15);
        TextView text03  = dialog.findViewById(R.id.text03);text03.setText(R.string.z78);
        TextView text04  = dialog.findViewById(R.id.text04);text04.setText(R.string.z01);
        TextView text05  = dialog.findViewById(R.id.text05);text05.setText(R.string.z38);
        TextView text06  = dialog.findViewById(R.id.text06);text06.setText(R.string.z73);
        TextView text07  = dialog.findViewById(R.id.text07);text07.setText(R.string.z102);
        TextView text08  = dialog.findViewById(R.id.text08);text08.setText(R.string.z37);
        TextView text09  = dialog.findViewById(R.id.text09);text09.setText(R.string.z32);
        TextView text10  = dialog.findViewById(R.id.text10);text10.setText(R.string.z64);
        TextView text11  = dialog.findViewById(R.id.text11);text11.setText(R.string.z33);
        TextView text12  = dialog.findViewById(R.id.text12);text12.setText(R.string.z55);
        TextView text13  = dialog.findViewById(R.id.text13);text13.setText(R.string.z49);
        TextView text14  = dialog.findViewById(R.id.text14);text14.setText(R.string.z43);
        TextView text15  = dialog.findViewById(R.id.text15);text15.setText(R.string.z75);

        // Each GIF has its own try block. If one asset fails to open, only that view stays empty
        // and the remaining rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The asset file name is the string resource's name with .gif appended. Keep the two
            // in step when changing a row.
            InputStream inputStream = context.getAssets().open("z11.gif");
            // Reads the whole GIF into a byte array, because GifImageView.setBytes takes the
            // complete file rather than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            // The animation starts before the dialog is shown, so each GIF is already playing when
            // it appears.
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("z75.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {}

        // Every one of the fifteen rows gets the same literal text "45". It is display text only;
        // no timer reads it.
        TextView secs01  = dialog.findViewById(R.id.secs01);secs01.setText("45");
        TextView secs02  = dialog.findViewById(R.id.secs02);secs02.setText("45");
        TextView secs03  = dialog.findViewById(R.id.secs03);secs03.setText("45");
        TextView secs04  = dialog.findViewById(R.id.secs04);secs04.setText("45");
        TextView secs05  = dialog.findViewById(R.id.secs05);secs05.setText("45");
        TextView secs06  = dialog.findViewById(R.id.secs06);secs06.setText("45");
        TextView secs07  = dialog.findViewById(R.id.secs07);secs07.setText("45");
        TextView secs08  = dialog.findViewById(R.id.secs08);secs08.setText("45");
        TextView secs09  = dialog.findViewById(R.id.secs09);secs09.setText("45");
        TextView secs10  = dialog.findViewById(R.id.secs10);secs10.setText("45");
        TextView secs11  = dialog.findViewById(R.id.secs11);secs11.setText("45");
        TextView secs12  = dialog.findViewById(R.id.secs12);secs12.setText("45");
        TextView secs13  = dialog.findViewById(R.id.secs13);secs13.setText("45");
        TextView secs14  = dialog.findViewById(R.id.secs14);secs14.setText("45");
        TextView secs15  = dialog.findViewById(R.id.secs15);secs15.setText("45");

        // Shown only after every view has been filled, so the user never sees a half-populated
        // list.
        dialog.show();

    }
}
