/*
 * Builds and at once shows a modal dialog that describes a superset routine of eight exercises.
 * The constructor inflates a fixed layout and fills eight numbered title slots from string
 * resources. It then loads eight animated GIFs from the app's assets into the matching numbered
 * image slots and writes the same seconds value into eight numbered labels. Nothing is returned or
 * kept: the dialog is shown at the end of the constructor and stays until the close icon or the
 * back key dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2;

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
 * Holds no state, so creating an instance is the whole action and callers just write new
 * DialogInfoSuperSet(context).
 */
public class DialogInfoSuperSet {

    public DialogInfoSuperSet(Context context)
    {
        // The Context must be able to host a window, such as an Activity; Pause_10 passes itself.
        final Dialog dialog = new Dialog(context);
        // Window features can only be requested before content is set, so this call has to come
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background set the visible shape,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every findViewById below depends on this layout; an id that is missing from it returns
        // null and throws on the next setText or setOnClickListener.
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);
        ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);

        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Slot N of the text, gif and secs ids describes the same exercise: text01 pairs with
        // gif01 and secs01, and so on up to 08.
        TextView textInfo = dialog.findViewById(R.id.text01);
        textInfo.setText(R.string.barra_m7_4);
        TextView textInfo2 = dialog.findViewById(R.id.text02);
        textInfo2.setText(R.string.barra_m7_19);
        TextView textInfo3 = dialog.findViewById(R.id.text03);
        textInfo3.setText(R.string.man_m7_18);
        TextView textInfo4 = dialog.findViewById(R.id.text04);
        textInfo4.setText(R.string.man_m7_15);
        TextView textInfo5 = dialog.findViewById(R.id.text05);
        textInfo5.setText(R.string.barra_m7_18);
        TextView textInfo6 = dialog.findViewById(R.id.text06);
        textInfo6.setText(R.string.barra_m7_21);
        TextView textInfo7 = dialog.findViewById(R.id.text07);
        textInfo7.setText(R.string.man_m7_10);
        TextView textInfo8 = dialog.findViewById(R.id.text08);
        textInfo8.setText(R.string.man_m7_20);

        // Each GIF is opened from assets, read in full into a byte array, handed to the view and
        // started. Each block has its own try, so a missing or unreadable asset leaves only that
        // one view blank while the rest still load.
        GifImageView mGifImageView = dialog.findViewById(R.id.gif01);
        try {
            InputStream is = context.getAssets().open("barra_m7_4.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            mGifImageView.setBytes(bytes);
            mGifImageView.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView3 = dialog.findViewById(R.id.gif02);
        try {
            InputStream is3 = context.getAssets().open("barra_m7_19.gif");
            byte[] bytes = IOUtils.toByteArray(is3);
            mGifImageView3.setBytes(bytes);
            mGifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView4 = dialog.findViewById(R.id.gif03);
        try {
            InputStream is4 = context.getAssets().open("man_m7_18.gif");
            byte[] bytes = IOUtils.toByteArray(is4);
            mGifImageView4.setBytes(bytes);
            mGifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView5 = dialog.findViewById(R.id.gif04);
        try {
            InputStream is5 = context.getAssets().open("man_m7_15.gif");
            byte[] bytes = IOUtils.toByteArray(is5);
            mGifImageView5.setBytes(bytes);
            mGifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView6 = dialog.findViewById(R.id.gif05);
        try {
            InputStream is6 = context.getAssets().open("barra_m7_18.gif");
            byte[] bytes = IOUtils.toByteArray(is6);
            mGifImageView6.setBytes(bytes);
            mGifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView7 = dialog.findViewById(R.id.gif06);
        try {
            InputStream is7 = context.getAssets().open("barra_m7_21.gif");
            byte[] bytes = IOUtils.toByteArray(is7);
            mGifImageView7.setBytes(bytes);
            mGifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView8 = dialog.findViewById(R.id.gif07);
        try {
            InputStream is8 = context.getAssets().open("man_m7_10.gif");
            byte[] bytes = IOUtils.toByteArray(is8);
            mGifImageView8.setBytes(bytes);
            mGifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView mGifImageView9 = dialog.findViewById(R.id.gif08);
        try {
            InputStream is9 = context.getAssets().open("man_m7_20.gif");
            byte[] bytes = IOUtils.toByteArray(is9);
            mGifImageView9.setBytes(bytes);
            mGifImageView9.startAnimation();
        } catch (IOException ex) {
        }


        // One variable is reused for the seconds label, and all eight slots show "35".
        String name;
        name = "35";
        TextView textViewReps = dialog.findViewById(R.id.secs01);
        textViewReps.setText(name);

        name = "35";
        TextView textViewReps2 = dialog.findViewById(R.id.secs02);
        textViewReps2.setText(name);

        name = "35";
        TextView textViewReps3 = dialog.findViewById(R.id.secs03);
        textViewReps3.setText(name);

        name = "35";
        TextView textViewReps4 = dialog.findViewById(R.id.secs04);
        textViewReps4.setText(name);

        name = "35";
        TextView textViewReps5 = dialog.findViewById(R.id.secs05);
        textViewReps5.setText(name);

        name = "35";
        TextView textViewReps6 = dialog.findViewById(R.id.secs06);
        textViewReps6.setText(name);

        name = "35";
        TextView textViewReps7 = dialog.findViewById(R.id.secs07);
        textViewReps7.setText(name);

        name = "35";
        TextView textViewReps8 = dialog.findViewById(R.id.secs08);
        textViewReps8.setText(name);

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();
    }
}
