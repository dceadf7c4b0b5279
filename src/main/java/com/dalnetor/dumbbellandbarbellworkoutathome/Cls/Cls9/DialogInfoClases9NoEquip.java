/*
 * Builds and immediately shows a dialog with fifteen rows, each filled with a string resource, an
 * animated GIF read from the app's assets and a fixed "45" label. Row N ties together the view ids
 * textN, gifN and secsN, and the string resource and the asset share one base name. For example,
 * text07 gets R.string.z12 and gif07 plays z12.gif. Every view is filled before show() is called,
 * and dismissal is the only interaction wired up. Creating an instance is the whole API, since the
 * object keeps no fields.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9;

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
 * Callers construct it only for the side effect of showing the dialog, as P10 does from its
 * buttonInfoClases listener.
 */
public class DialogInfoClases9NoEquip {

    /**
     * P10 passes the activity itself as the context. Every lookup below assumes
     * cuadro_dialogo_clases_no_equip defines the matching id; otherwise findViewById returns null
     * and the next call on that view throws a NullPointerException.
     */
    public DialogInfoClases9NoEquip(Context context) {

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key close the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // dialog window's default one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //BOTON CERRAR

        ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The anonymous listener can use the dialog only because that local is final; dismissing
        // is its only action.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Texts, GIFs and seconds labels are filled in three separate passes, and only the
        // matching index suffix keeps a row consistent. Changing the resource for textN without
        // changing the asset for gifN makes that row's caption and animation disagree.
        TextView txtView01 = (TextView) dialog.findViewById(R.id.text01);
        txtView01.setText(R.string.z04);

        TextView txtView02 = (TextView) dialog.findViewById(R.id.text02);
        txtView02.setText(R.string.z05);

        TextView txtView03 = (TextView) dialog.findViewById(R.id.text03);
        txtView03.setText(R.string.z06);

        TextView txtView04 = (TextView) dialog.findViewById(R.id.text04);
        txtView04.setText(R.string.z08);

        TextView txtView05 = (TextView) dialog.findViewById(R.id.text05);
        txtView05.setText(R.string.z09);

        TextView txtView06 = (TextView) dialog.findViewById(R.id.text06);
        txtView06.setText(R.string.z10);

        TextView txtView07 = (TextView) dialog.findViewById(R.id.text07);
        txtView07.setText(R.string.z12);

        TextView txtView08 = (TextView) dialog.findViewById(R.id.text08);
        txtView08.setText(R.string.z13);

        TextView txtView09 = (TextView) dialog.findViewById(R.id.text09);
        txtView09.setText(R.string.z14);

        TextView txtView10 = (TextView) dialog.findViewById(R.id.text10);
        txtView10.setText(R.string.z15);

        TextView txtView11 = (TextView) dialog.findViewById(R.id.text11);
        txtView11.setText(R.string.z16);

        TextView txtView12 = (TextView) dialog.findViewById(R.id.text12);
        txtView12.setText(R.string.z20);

        TextView txtView13 = (TextView) dialog.findViewById(R.id.text13);
        txtView13.setText(R.string.z33);

        TextView txtView14 = (TextView) dialog.findViewById(R.id.text14);
        txtView14.setText(R.string.z39);

        TextView txtView15 = (TextView) dialog.findViewById(R.id.text15);
        txtView15.setText(R.string.z45);

        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray and
        // passes it to the view. Only then does it start the animation, since the view has nothing
        // to play before setBytes.
        GifImageView gifView01 = dialog.findViewById(R.id.gif01);
        byte[] bytes01;
        // If the asset is missing or unreadable, the IOException is swallowed. That row keeps an
        // empty GIF view, and the remaining rows still load.
        try {
            bytes01 = IOUtils.toByteArray(context.getAssets().open("z04.gif"));
            gifView01.setBytes(bytes01);
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView02 = dialog.findViewById(R.id.gif02);
        byte[] bytes02;
        try {
            bytes02 = IOUtils.toByteArray(context.getAssets().open("z05.gif"));
            gifView02.setBytes(bytes02);
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView03 = dialog.findViewById(R.id.gif03);
        byte[] bytes03;
        try {
            bytes03 = IOUtils.toByteArray(context.getAssets().open("z06.gif"));
            gifView03.setBytes(bytes03);
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView04 = dialog.findViewById(R.id.gif04);
        byte[] bytes04;
        try {
            bytes04 = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifView04.setBytes(bytes04);
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView05 = dialog.findViewById(R.id.gif05);
        byte[] bytes05;
        try {
            bytes05 = IOUtils.toByteArray(context.getAssets().open("z09.gif"));
            gifView05.setBytes(bytes05);
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView06 = dialog.findViewById(R.id.gif06);
        byte[] bytes06;
        try {
            bytes06 = IOUtils.toByteArray(context.getAssets().open("z10.gif"));
            gifView06.setBytes(bytes06);
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView07 = dialog.findViewById(R.id.gif07);
        byte[] bytes07;
        try {
            bytes07 = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifView07.setBytes(bytes07);
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView08 = dialog.findViewById(R.id.gif08);
        byte[] bytes08;
        try {
            bytes08 = IOUtils.toByteArray(context.getAssets().open("z13.gif"));
            gifView08.setBytes(bytes08);
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView09 = dialog.findViewById(R.id.gif09);
        byte[] bytes09;
        try {
            bytes09 = IOUtils.toByteArray(context.getAssets().open("z14.gif"));
            gifView09.setBytes(bytes09);
            gifView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView10 = dialog.findViewById(R.id.gif10);
        byte[] bytes10;
        try {
            bytes10 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifView10.setBytes(bytes10);
            gifView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView11 = dialog.findViewById(R.id.gif11);
        byte[] bytes11;
        try {
            bytes11 = IOUtils.toByteArray(context.getAssets().open("z16.gif"));
            gifView11.setBytes(bytes11);
            gifView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView12 = dialog.findViewById(R.id.gif12);
        byte[] bytes12;
        try {
            bytes12 = IOUtils.toByteArray(context.getAssets().open("z20.gif"));
            gifView12.setBytes(bytes12);
            gifView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView13 = dialog.findViewById(R.id.gif13);
        byte[] bytes13;
        try {
            bytes13 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifView13.setBytes(bytes13);
            gifView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView14 = dialog.findViewById(R.id.gif14);
        byte[] bytes14;
        try {
            bytes14 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifView14.setBytes(bytes14);
            gifView14.startAnimation();
        } catch (IOException ignored) {
        }

        // The last row pairs gif15 with z45.gif, matching text15, which was set to R.string.z45
        // above.
        GifImageView gifView15 = dialog.findViewById(R.id.gif15);
        byte[] bytes15;
        try {
            bytes15 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifView15.setBytes(bytes15);
            gifView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal "45", set as a plain string rather than a resource, so
        // giving one row a different value means editing that row's line.
        TextView txtView45secs01 = (TextView) dialog.findViewById(R.id.secs01);
        txtView45secs01.setText("45");

        TextView txtView45secs02 = (TextView) dialog.findViewById(R.id.secs02);
        txtView45secs02.setText("45");

        TextView txtView45secs03 = (TextView) dialog.findViewById(R.id.secs03);
        txtView45secs03.setText("45");

        TextView txtView45secs04 = (TextView) dialog.findViewById(R.id.secs04);
        txtView45secs04.setText("45");

        TextView txtView45secs05 = (TextView) dialog.findViewById(R.id.secs05);
        txtView45secs05.setText("45");

        TextView txtView45secs06 = (TextView) dialog.findViewById(R.id.secs06);
        txtView45secs06.setText("45");

        TextView txtView45secs07 = (TextView) dialog.findViewById(R.id.secs07);
        txtView45secs07.setText("45");

        TextView txtView45secs08 = (TextView) dialog.findViewById(R.id.secs08);
        txtView45secs08.setText("45");

        TextView txtView45secs09 = (TextView) dialog.findViewById(R.id.secs09);
        txtView45secs09.setText("45");

        TextView txtView45secs10 = (TextView) dialog.findViewById(R.id.secs10);
        txtView45secs10.setText("45");

        TextView txtView45secs11 = (TextView) dialog.findViewById(R.id.secs11);
        txtView45secs11.setText("45");

        TextView txtView45secs12 = (TextView) dialog.findViewById(R.id.secs12);
        txtView45secs12.setText("45");

        TextView txtView45secs13 = (TextView) dialog.findViewById(R.id.secs13);
        txtView45secs13.setText("45");

        TextView txtView45secs14 = (TextView) dialog.findViewById(R.id.secs14);
        txtView45secs14.setText("45");

        TextView txtView45secs15 = (TextView) dialog.findViewById(R.id.secs15);
        txtView45secs15.setText("45");

        // show() comes last, so the dialog appears with all fifteen rows populated and their
        // animations already started.
        dialog.show();

    }
}
