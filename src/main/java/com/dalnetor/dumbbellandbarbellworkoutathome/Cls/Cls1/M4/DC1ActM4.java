/*
 * Builds and immediately shows a cancelable dialog with no title that lists fifteen exercises.
 * Each row gets a name string, an animated GIF read from the app's assets and a fixed "40" seconds
 * label. All work happens in the constructor, so creating an instance is the whole call, and
 * nothing is returned or kept. Rows are matched by index: textNN, gifNN and secsNN belong
 * together, and the string zNN on a row is paired with the asset zNN.gif. P10 opens it from its
 * info button after pausing its own countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4;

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
 * Holds no fields, so callers write new DC1ActM4(context) only to get the dialog on screen.
 */
public class DC1ActM4 {

    /**
     * The context must be able to host a Dialog and supply assets, and P10 passes itself. Every id
     * looked up below must exist in cuadro_dialogo_clases_no_equip: a missing one gives null, and
     * the following setText or setBytes call would throw.
     */
    public DC1ActM4(Context activity) {

        final Dialog dialog = new Dialog(activity);
        // Requesting no title has to happen before setContentView, which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close image only dismisses, and no other state is touched. Because setCancelable is
        // true, the back key also closes the dialog.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The z numbers are not consecutive (z27 is followed by z29), so each row's string id must
        // be kept in step with the GIF file used for the same row below.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z20);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z24);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z25);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z26);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z27);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z29);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z30);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z31);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z35);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z36);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z39);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z45);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z46);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z47);
        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z70);
        // Each GIF block reads the whole asset stream into memory, hands the bytes to the view and
        // starts it. An IOException, such as a missing asset, is swallowed. That row then stays
        // without animation while the remaining rows still load on their own.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z20.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z24.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z25.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z26.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z27.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z29.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z30.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z31.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }
        // Row 10 shows z36, the exercise P10 times. Row 9 shows z35, the name P10 speaks when its
        // left button goes back.
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z35.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z36.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z39.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z45.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z46.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z47.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("z70.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }
        // Every row shows the same literal "40", matching the 40-second duration P10 sets. These
        // labels are display text only and are not read by any timer.
        TextView n = dialog.findViewById(R.id.secs01);
        n.setText("40");
        TextView n01 = dialog.findViewById(R.id.secs02);
        n01.setText("40");
        TextView n02 = dialog.findViewById(R.id.secs03);
        n02.setText("40");
        TextView n03= dialog.findViewById(R.id.secs04);
        n03.setText("40");
        TextView n04 = dialog.findViewById(R.id.secs05);
        n04.setText("40");
        TextView n05 = dialog.findViewById(R.id.secs06);
        n05.setText("40");
        TextView n06 = dialog.findViewById(R.id.secs07);
        n06.setText("40");
        TextView n07 = dialog.findViewById(R.id.secs08);
        n07.setText("40");
        TextView n08 = dialog.findViewById(R.id.secs09);
        n08.setText("40");
        TextView n09 = dialog.findViewById(R.id.secs10);
        n09.setText("40");
        TextView n10 = dialog.findViewById(R.id.secs11);
        n10.setText("40");
        TextView n11 = dialog.findViewById(R.id.secs12);
        n11.setText("40");
        TextView n12 = dialog.findViewById(R.id.secs13);
        n12.setText("40");
        TextView n13 = dialog.findViewById(R.id.secs14);
        n13.setText("40");
        TextView n14 = dialog.findViewById(R.id.secs15);
        n14.setText("40");
        // Shown only after every row is filled. No reference to the dialog is kept, so it stays up
        // until it is dismissed or cancelled.
        dialog.show();
    }
}
