/*
 * Builds and shows a modal info dialog describing a giant set: nine rows, each filled with an
 * exercise name from string resources, an animated GIF read from the app's assets, and a fixed
 * seconds label. All the work happens in the constructor, so creating an instance is what displays
 * the dialog, and nothing is kept afterwards. It closes through its own close button or by being
 * cancelled, since setCancelable is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7;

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

public class DialogInfoGiantSet {
    public DialogInfoGiantSet(Context context) {

        // The dialog is bound to the Context passed in, which must be able to show windows;
        // Pause_10 passes itself as an Activity.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes form the visible card
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        // findViewById here searches the dialog's content view, so it only works after
        // setContentView above; every lookup below assumes the id exists in that layout, or the
        // following call throws a NullPointerException.
        ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Rows are filled by position: textNN, gifNN and secsNN with the same NN describe one
        // exercise, so a row's string resource, asset file and seconds must be changed together.
        TextView nombreEjercicio = dialog.findViewById(R.id.text01);
        nombreEjercicio.setText(R.string.barra_m2_1);
        TextView nombreEjercicio1 = dialog.findViewById(R.id.text02);
        nombreEjercicio1.setText(R.string.barra_m2_4);
        TextView nombreEjercicio2 = dialog.findViewById(R.id.text03);
        nombreEjercicio2.setText(R.string.barra_m2_9);
        TextView nombreEjercicio3 = dialog.findViewById(R.id.text04);
        nombreEjercicio3.setText(R.string.man_m2_4);
        TextView nombreEjercicio4 = dialog.findViewById(R.id.text05);
        nombreEjercicio4.setText(R.string.man_m2_4);
        TextView nombreEjercicio5= dialog.findViewById(R.id.text06);
        nombreEjercicio5.setText(R.string.man_m2_5);
        TextView nombreEjercicio6 = dialog.findViewById(R.id.text07);
        nombreEjercicio6.setText(R.string.man_m2_6);
        TextView nombreEjercicio7 = dialog.findViewById(R.id.text08);
        nombreEjercicio7.setText(R.string.man_m2_8);
        TextView nombreEjercicio8= dialog.findViewById(R.id.text09);
        nombreEjercicio8.setText(R.string.man_m2_8);

        // Each GIF is read fully into memory with IOUtils and handed to the view as bytes before
        // the animation starts. If the asset is missing or unreadable, the IOException is
        // swallowed: that row shows no animation and the rest of the dialog still appears.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_1.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView1 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_4.gif"));
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m2_9.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_4.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_4.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_5.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_6.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_8.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ed) { }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m2_8.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ed) { }


        // Every row shows the same fixed text, 35; it is not tied to any timer on the pause
        // screen.
        TextView secs1 =  dialog.findViewById(R.id.secs01);
        secs1.setText("35");
        TextView secs2 =  dialog.findViewById(R.id.secs02);
        secs2.setText("35");
        TextView secs3 =  dialog.findViewById(R.id.secs03);
        secs3.setText("35");
        TextView secs4 =  dialog.findViewById(R.id.secs04);
        secs4.setText("35");
        TextView secs5 =  dialog.findViewById(R.id.secs05);
        secs5.setText("35");
        TextView secs6 =  dialog.findViewById(R.id.secs06);
        secs6.setText("35");
        TextView secs7 =  dialog.findViewById(R.id.secs07);
        secs7.setText("35");
        TextView secs8 =  dialog.findViewById(R.id.secs08);
        secs8.setText("35");
        TextView secs9 =  dialog.findViewById(R.id.secs09);
        secs9.setText("35");
        // show() comes last so the dialog appears only after all nine rows are filled; the
        // constructor returns right away and does not wait for the dialog to be dismissed.
        dialog.show();

    }

}
