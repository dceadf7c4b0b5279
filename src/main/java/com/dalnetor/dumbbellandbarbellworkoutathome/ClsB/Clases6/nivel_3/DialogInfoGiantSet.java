/*
 * Builds and immediately shows a pop-up listing the nine exercises of the giant set. Each row
 * pairs a name from the string resources, an animated GIF read from the app's assets and a fixed
 * duration label. All of the work happens in the constructor, so creating an instance is the whole
 * call and the caller needs nothing back. The dialog stays up until the user dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3;

import android.app.Dialog;
import android.content.Context;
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
 * The class has no fields and no methods besides the constructor; Pause_10 passes itself as the
 * context.
 */
public class DialogInfoGiantSet {
    public DialogInfoGiantSet(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title must be removed before setContentView, because window features can only be
        // requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and edges show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses the dialog and changes no other state, so a countdown
        // paused by the caller stays paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Rows text01 to text09 are filled in a fixed order, and gif01 to gif09 below load the
        // asset whose name matches each row's string resource. Changing a row therefore means
        // changing both places.
        TextView textEjer1 = (TextView) dialog.findViewById(R.id.text01);
        textEjer1.setText(R.string.man_m9_1);

        TextView textEjer2 = (TextView) dialog.findViewById(R.id.text02);
        textEjer2.setText(R.string.man_m9_7);

        TextView textEjer3 = (TextView) dialog.findViewById(R.id.text03);
        textEjer3.setText(R.string.man_m9_12);

        TextView textEjer4 = (TextView) dialog.findViewById(R.id.text04);
        textEjer4.setText(R.string.barra_m9_2);

        TextView textEjer5 = (TextView) dialog.findViewById(R.id.text05);
        textEjer5.setText(R.string.barra_m9_12);

        TextView textEjer6 = (TextView) dialog.findViewById(R.id.text06);
        textEjer6.setText(R.string.barra_m9_4);

        TextView textEjer7 = (TextView) dialog.findViewById(R.id.text07);
        textEjer7.setText(R.string.man_m9_6);

        TextView textEjer8 = (TextView) dialog.findViewById(R.id.text08);
        textEjer8.setText(R.string.man_m9_9);

        TextView textEjer9 = (TextView) dialog.findViewById(R.id.text09);
        textEjer9.setText(R.string.man_m9_5);


        // Each GIF file is read whole into a byte array and handed to the view, which then
        // animates it. An IOException, such as from a missing asset, is swallowed: that row stays
        // without animation while the other rows and the dialog still appear.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes1 = IOUtils.toByteArray(context.getAssets().open("man_m9_1.gif"));
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ez1) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("man_m9_7.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ez2) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("man_m9_12.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ez3) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("barra_m9_2.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ez4) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("barra_m9_12.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ez5) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("barra_m9_4.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ez6) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("man_m9_6.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ez7) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("man_m9_9.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ez8) {
        }

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes9 = IOUtils.toByteArray(context.getAssets().open("man_m9_5.gif"));
            gifImageView9.setBytes(bytes9);
            gifImageView9.startAnimation();
        } catch (IOException ez9) {
        }

        // Every row shows the same literal "35". These are plain strings rather than resource ids,
        // so they are not translated and are not tied to any timer.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");


        // Showing comes last, so the dialog appears with all its texts and animations already in
        // place.
        dialog.show();
    }
}
