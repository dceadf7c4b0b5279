/*
 * Builds and shows, in one constructor call, a borderless dialog listing fifteen exercise rows.
 * Each row has a label from a string resource, a looping GIF read from the app's assets and a
 * fixed seconds figure. The caller only passes a Context and keeps nothing; the Dialog stays alive
 * through its own window and the close listener that captures it. Rows are filled in three passes
 * (labels, then animations, then seconds), and the dialog is shown last so every view is populated
 * before it appears.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14;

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

public class DialogInfoClases5Nivel2Entreno14 {

    public DialogInfoClases5Nivel2Entreno14(final Context context){
        // Final because the close listener below captures it in order to dismiss it.
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call has to stay above the layout call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawn area shows, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must hold buttonCerrar, text01 to text15, gif01 to gif15 and secs01 to
        // secs15; a missing id makes findViewById return null and the following call on that view
        // throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Besides this image, setCancelable(true) above also lets the back key close the dialog.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each label slot takes a string resource whose name matches the GIF asset loaded into the
        // same slot below (text01 and z78.gif, text02 and z39.gif), so a row's label and animation
        // must be edited together.
        final TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z78);

        final TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z39);

        final TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z51);

        final TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z12);

        final TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z45);

        final TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z11);

        final TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z15);

        final TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        // Rows 8 and 9 repeat row 1's z78 label, and row 13 repeats row 5's z45; the slots are
        // independent, so a repeated resource simply shows the same text again.
        text08.setText(R.string.z78);

        final TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z78);

        final TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        // Row 10 uses z38, the same exercise that P10 titles and animates, so that screen
        // corresponds to this row.
        text10.setText(R.string.z38);

        final TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z22);

        final TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z74);

        final TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z45);

        final TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z33);

        final TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z79);

        // Each GIF is read whole into a byte array; an IOException such as a missing asset is
        // swallowed, leaving only that slot without an animation while the remaining rows still
        // load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            // setBytes has to come before startAnimation so the view has frame data to play.
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {

        }

        // Slot 5 loads z45.gif, which slot 13 reads again into its own array.
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {

        }

        // Slots 8 and 9 read z78.gif again instead of reusing slot 1's bytes, so the same asset is
        // held in three separate arrays.
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {

        }

        // Slot 10 plays z38.gif, the same file P10 shows full size.
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {

        }

        // The last slot follows the same pattern; its failure, like any other, does not stop the
        // seconds labels below from being set.
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {

        }

        // Every seconds label gets the literal "35" whatever the row; these are fixed text and are
        // not read from P10's countdown, which runs for 40 seconds.
        final TextView secs_01 = (TextView) dialog.findViewById(R.id.secs01);
        secs_01.setText("35");

        final TextView secs_02 = (TextView) dialog.findViewById(R.id.secs02);
        secs_02.setText("35");

        final TextView secs_03 = (TextView) dialog.findViewById(R.id.secs03);
        secs_03.setText("35");

        final TextView secs_04 = (TextView) dialog.findViewById(R.id.secs04);
        secs_04.setText("35");

        final TextView secs_05 = (TextView) dialog.findViewById(R.id.secs05);
        secs_05.setText("35");

        final TextView secs_06 = (TextView) dialog.findViewById(R.id.secs06);
        secs_06.setText("35");

        final TextView secs_07 = (TextView) dialog.findViewById(R.id.secs07);
        secs_07.setText("35");

        final TextView secs_08 = (TextView) dialog.findViewById(R.id.secs08);
        secs_08.setText("35");

        final TextView secs_09 = (TextView) dialog.findViewById(R.id.secs09);
        secs_09.setText("35");

        final TextView secs_10 = (TextView) dialog.findViewById(R.id.secs10);
        secs_10.setText("35");

        final TextView secs_11 = (TextView) dialog.findViewById(R.id.secs11);
        secs_11.setText("35");

        final TextView secs_12 = (TextView) dialog.findViewById(R.id.secs12);
        secs_12.setText("35");

        final TextView secs_13 = (TextView) dialog.findViewById(R.id.secs13);
        secs_13.setText("35");

        final TextView secs_14 = (TextView) dialog.findViewById(R.id.secs14);
        secs_14.setText("35");

        final TextView secs_15 = (TextView) dialog.findViewById(R.id.secs15);
        secs_15.setText("35");

        // Shown only after all rows are set, so it never appears half filled; show() returns at
        // once, so the constructor ends while the dialog stays on screen.
        dialog.show();
    }
}
