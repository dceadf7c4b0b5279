/*
 * Builds and immediately shows a cancelable, untitled dialog that lists the fifteen exercises of
 * this workout. The dialog has slots 01 to 15, and each slot has three views. The textNN view gets
 * a string resource, the gifNN view plays the asset GIF whose file name matches that resource
 * (text01 gets z11 and gif01 plays z11.gif), and the secsNN view shows "40". All of the work
 * happens in the constructor, so a caller only writes new with a Context, and the object keeps no
 * state afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12;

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
 * Has no fields; the local Dialog, captured by the close listener, is all that outlives the
 * constructor call.
 */
public class DialogInfoClases5Nivel2Entreno12 {

    /**
     * The context must be able to host a dialog window, as P10 passes its activity. The layout
     * must define buttonCerrar, text01 to text15, gif01 to gif15 and secs01 to secs15, because
     * each findViewById result is used without a null check.
     */
    public DialogInfoClases5Nivel2Entreno12(Context context) {
        final Dialog dialog;
        dialog = new Dialog(context);
        // The no-title feature is requested before setContentView, which is when the window's
        // features are fixed. The transparent background removes the default window backdrop so
        // only what the layout draws is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // dialog is final so the anonymous listener can capture it; setCancelable(true) above also
        // lets back and outside taps dismiss it.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // One TextView variable is reused for all fifteen labels, and the order of resources here
        // fixes the order of the list. P10's previous exercise z32 and current exercise z64 sit in
        // slots 09 and 10.
        TextView textTipsDialog2 = dialog.findViewById(R.id.text01);
        textTipsDialog2.setText(R.string.z11);

        textTipsDialog2 = dialog.findViewById(R.id.text02);
        textTipsDialog2.setText(R.string.z15);

        textTipsDialog2 = dialog.findViewById(R.id.text03);
        textTipsDialog2.setText(R.string.z78);

        textTipsDialog2 = dialog.findViewById(R.id.text04);
        textTipsDialog2.setText(R.string.z01);

        textTipsDialog2 = dialog.findViewById(R.id.text05);
        textTipsDialog2.setText(R.string.z38);

        textTipsDialog2 = dialog.findViewById(R.id.text06);
        textTipsDialog2.setText(R.string.z73);

        textTipsDialog2 = dialog.findViewById(R.id.text07);
        textTipsDialog2.setText(R.string.z102);

        textTipsDialog2 = dialog.findViewById(R.id.text08);
        textTipsDialog2.setText(R.string.z37);

        textTipsDialog2 = dialog.findViewById(R.id.text09);
        textTipsDialog2.setText(R.string.z32);

        textTipsDialog2 = dialog.findViewById(R.id.text10);
        textTipsDialog2.setText(R.string.z64);

        textTipsDialog2 = dialog.findViewById(R.id.text11);
        textTipsDialog2.setText(R.string.z33);

        textTipsDialog2 = dialog.findViewById(R.id.text12);
        textTipsDialog2.setText(R.string.z55);

        textTipsDialog2 = dialog.findViewById(R.id.text13);
        textTipsDialog2.setText(R.string.z49);

        textTipsDialog2 = dialog.findViewById(R.id.text14);
        textTipsDialog2.setText(R.string.z43);

        textTipsDialog2 = dialog.findViewById(R.id.text15);
        textTipsDialog2.setText(R.string.z75);

        // Each GIF slot has its own try block, so a missing or unreadable asset leaves only that
        // view without animation while later slots still load. The asset name must stay in step
        // with the string set on the matching text slot.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        try {
            // toByteArray reads the whole asset into memory before setBytes hands it to the view;
            // startAnimation comes after setBytes so the view has frames to play.
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView.setBytes(mBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif02);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView4.setBytes(mBytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif03);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView5.setBytes(mBytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif04);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView6.setBytes(mBytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif05);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView7.setBytes(mBytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif06);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView8.setBytes(mBytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView9 = dialog.findViewById(R.id.gif07);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView9.setBytes(mBytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif08);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView10.setBytes(mBytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif09);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView11.setBytes(mBytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif10);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView12.setBytes(mBytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif11);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView13.setBytes(mBytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif12);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView14.setBytes(mBytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView15 = dialog.findViewById(R.id.gif13);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView15.setBytes(mBytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView16 = dialog.findViewById(R.id.gif14);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView16.setBytes(mBytes);
            gifImageView16.startAnimation();
        } catch (IOException ignored) {
        }

        // Last of the fifteen GIF slots, paired with text15 and z75. A sixteenth exercise would
        // need new ids in the layout as well as matching text, gif and secs blocks here.
        GifImageView gifImageView17 = dialog.findViewById(R.id.gif15);
        try {
            byte[] mBytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView17.setBytes(mBytes);
            gifImageView17.startAnimation();
        } catch (IOException ignored) {
        }

        // Every slot gets the same literal "40", which matches the 40-second countdown P10 parses
        // from its own literal. Changing one without the other would show a length different from
        // the one timed.
        TextView secs = dialog.findViewById(R.id.secs01);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs02);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs03);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs04);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs05);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs06);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs07);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs08);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs09);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs10);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs11);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs12);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs13);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs14);
        secs.setText("40");

        secs = dialog.findViewById(R.id.secs15);
        secs.setText("40");

        // show() comes last, so the dialog appears with every text set and every loaded animation
        // already started.
        dialog.show();
    }
}
