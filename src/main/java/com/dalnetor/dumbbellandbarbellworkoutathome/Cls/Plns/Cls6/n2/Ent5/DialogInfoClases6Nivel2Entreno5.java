/*
 * Builds and immediately shows a modal dialog that lists the fifteen exercises of one workout.
 * Each row gets a title string, an animated GIF read from the app's assets and a duration label.
 * Rows are matched by position: text01, gif01 and secs01 form the first row, and each GIF file
 * shares its name with the row's title resource (z11 with z11.gif). The constructor does all the
 * work, so creating the object is the whole call and no reference needs to be kept.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5;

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
 * Has no fields or other methods; all behaviour is a side effect of the constructor, which ends by
 * showing the dialog.
 */
public class DialogInfoClases6Nivel2Entreno5 {

    /**
     * The context is used both to build the dialog and to open the asset files, so it must be one
     * that can host a dialog window, such as an Activity.
     */
    public DialogInfoClases6Nivel2Entreno5(Context context) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView; swapping these
        // two steps throws at runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Removes the default dialog frame so only what the layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain buttonCerrar plus text01–text15, gif01–gif15 and secs01–secs15;
        // a missing id yields null and the later setText or setBytes call on it would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // One view per row, assigned further down; the variable numbers run one behind the view
        // ids (gif holds gif01, gif14 holds gif15).
        GifImageView gif;
        GifImageView gif1;
        GifImageView gif2;
        GifImageView gif3;
        GifImageView gif4;
        GifImageView gif5;
        GifImageView gif6;
        GifImageView gif7;
        GifImageView gif8;
        GifImageView gif9;
        GifImageView gif10;
        GifImageView gif11;
        GifImageView gif12;
        GifImageView gif13;
        GifImageView gif14;

        // The close icon only dismisses; because the dialog is cancelable, the back key also
        // closes it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView titulo01 = (TextView) dialog.findViewById(R.id.text01);
        TextView titulo02 = (TextView) dialog.findViewById(R.id.text02);
        TextView titulo03 = (TextView) dialog.findViewById(R.id.text03);
        TextView titulo04 = (TextView) dialog.findViewById(R.id.text04);
        TextView titulo05 = (TextView) dialog.findViewById(R.id.text05);
        TextView titulo06 = (TextView) dialog.findViewById(R.id.text06);
        TextView titulo07 = (TextView) dialog.findViewById(R.id.text07);
        TextView titulo08 = (TextView) dialog.findViewById(R.id.text08);
        TextView titulo09 = (TextView) dialog.findViewById(R.id.text09);
        TextView titulo10 = (TextView) dialog.findViewById(R.id.text10);
        TextView titulo11 = (TextView) dialog.findViewById(R.id.text11);
        TextView titulo12 = (TextView) dialog.findViewById(R.id.text12);
        TextView titulo13 = (TextView) dialog.findViewById(R.id.text13);
        TextView titulo14 = (TextView) dialog.findViewById(R.id.text14);
        TextView titulo15 = (TextView) dialog.findViewById(R.id.text15);

        // The order of these resources is repeated by the asset names below; changing one row
        // means changing the title, the GIF file and its view id together, or names and pictures
        // fall out of step.
        titulo01.setText(R.string.z11);
        titulo02.setText(R.string.z15);
        titulo03.setText(R.string.z78);
        titulo04.setText(R.string.z01);
        titulo05.setText(R.string.z38);
        titulo06.setText(R.string.z73);
        titulo07.setText(R.string.z102);
        titulo08.setText(R.string.z37);
        titulo09.setText(R.string.z32);
        titulo10.setText(R.string.z64);
        titulo11.setText(R.string.z33);
        titulo12.setText(R.string.z55);
        titulo13.setText(R.string.z49);
        titulo14.setText(R.string.z43);
        titulo15.setText(R.string.z75);

        // Each row follows the same pattern: read the whole asset into memory, hand the bytes to
        // the view, start the animation. An IOException is swallowed, so a missing file leaves
        // only that row without a picture and the dialog still opens.
        gif = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }

        // Second row: gif02 pairs with z15.gif, the same name as titulo02's resource.
        gif1 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException ex) {
        }

        gif2 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException ex) {
        }

        gif3 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException ex) {
        }

        gif4 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif4.setBytes(bytes);
            gif4.startAnimation();
        } catch (IOException ex) {
        }

        gif5 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif5.setBytes(bytes);
            gif5.startAnimation();
        } catch (IOException ex) {
        }

        gif6 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            // z102 follows the same naming rule even though it is the only three-digit name.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif6.setBytes(bytes);
            gif6.startAnimation();
        } catch (IOException ex) {
        }

        gif7 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif7.setBytes(bytes);
            gif7.startAnimation();
        } catch (IOException ex) {
        }

        gif8 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif8.setBytes(bytes);
            gif8.startAnimation();
        } catch (IOException ex) {
        }

        gif9 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif9.setBytes(bytes);
            gif9.startAnimation();
        } catch (IOException ex) {
        }

        gif10 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        gif11 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        gif12 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        gif13 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        // Last row: view id gif15 is held in the variable gif14.
        gif14 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }



        TextView tiempo01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView tiempo02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView tiempo03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView tiempo04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView tiempo05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView tiempo06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView tiempo07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView tiempo08 = (TextView) dialog.findViewById(R.id.secs08);
        TextView tiempo09 = (TextView) dialog.findViewById(R.id.secs09);
        TextView tiempo10 = (TextView) dialog.findViewById(R.id.secs10);
        TextView tiempo11 = (TextView) dialog.findViewById(R.id.secs11);
        TextView tiempo12 = (TextView) dialog.findViewById(R.id.secs12);
        TextView tiempo13 = (TextView) dialog.findViewById(R.id.secs13);
        TextView tiempo14 = (TextView) dialog.findViewById(R.id.secs14);
        TextView tiempo15 = (TextView) dialog.findViewById(R.id.secs15);

        // Every row shows the same fixed literal of 40, set as plain text rather than from a
        // string resource, so changing a row's time means editing it here.
        tiempo01.setText("40");
        tiempo02.setText("40");
        tiempo03.setText("40");
        tiempo04.setText("40");
        tiempo05.setText("40");
        tiempo06.setText("40");
        tiempo07.setText("40");
        tiempo08.setText("40");
        tiempo09.setText("40");
        tiempo10.setText("40");
        tiempo11.setText("40");
        tiempo12.setText("40");
        tiempo13.setText("40");
        tiempo14.setText("40");
        tiempo15.setText("40");

        // Shown only after every row is filled, so the user never sees a half-populated list; the
        // dialog is not stored anywhere and closes only through the user.
        dialog.show();

    }

}
