/*
 * Builds and shows a dialog with no title bar that lists fifteen exercises. Each row has a text
 * label, an animated gif loaded from the app's assets, and a seconds label. All of the work
 * happens in the constructor: it inflates the layout, makes the close icon dismiss the dialog,
 * fills rows 01 to 15 in turn, and calls show() last so the dialog appears fully populated. Each
 * row's gif asset has the same name as its string resource, which keeps a row's label and
 * animation paired. The dialog is held only in a local variable, so after construction only the
 * user's actions close it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22;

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
 * Has no fields and no other members. Creating an instance is what displays the dialog, so callers
 * use new only for that effect.
 */
public class DialogInfoClases6Nivel1Entreno22 {

    /**
     * The context must be able to host a window, such as an Activity; P10 passes itself.
     */
    public DialogInfoClases6Nivel1Entreno22(Context context) {
        Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android accepts window feature requests only
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key closes the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background shows the layout's own shape instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The lookup goes through the dialog, not an activity, because these views exist only in
        // the dialog's inflated layout.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing closes only this dialog and resumes nothing. A screen that paused itself
        // before opening the dialog stays paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The string resources are not assigned in numeric order (z63 comes first, z76 and z77
        // last). A row's position depends only on which text id receives the string.
        TextView textView01 = (TextView) dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z63);

        TextView textView02 = (TextView) dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z28);

        TextView textView03 = (TextView) dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z37);

        TextView textView04 = (TextView) dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z39);

        TextView textView05 = (TextView) dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z43);

        TextView textView06 = (TextView) dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z49);

        TextView textView07 = (TextView) dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z55);

        TextView textView08 = (TextView) dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z62);

        TextView textView09 = (TextView) dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z70);

        TextView textView10 = (TextView) dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z78);

        TextView textView11 = (TextView) dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z88);

        TextView textView12 = (TextView) dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z93);

        TextView textView13 = (TextView) dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z95);

        TextView textView14 = (TextView) dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z76);

        TextView textView15 = (TextView) dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z77);

        // Each gif block reads the whole asset into memory with IOUtils.toByteArray, gives the
        // bytes to the view, and starts the animation. If opening or reading throws IOException,
        // setBytes and startAnimation are skipped for that slot only, and the next slot still
        // loads.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // This asset has the same name as text01's string. Changing one without the other
            // leaves row 1's label and animation mismatched.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) { }

        // Row 2 follows the same pattern as row 1, pairing with text02's string.
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) { }

        // Row 10's asset matches the exercise that P10 itself shows.
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) { }

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) { }

        // The last row; like every earlier slot, its asset pairs with its text label, here text15.
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) { }

        // Every duration label receives the same literal "35". These are plain text, not linked to
        // any timer, so changing a row's time means editing that row's own setText.
        TextView time01 = (TextView) dialog.findViewById(R.id.secs01);
        time01.setText("35");

        TextView time02 = (TextView) dialog.findViewById(R.id.secs02);
        time02.setText("35");

        TextView time03 = (TextView) dialog.findViewById(R.id.secs03);
        time03.setText("35");

        TextView time04 = (TextView) dialog.findViewById(R.id.secs04);
        time04.setText("35");

        TextView time05 = (TextView) dialog.findViewById(R.id.secs05);
        time05.setText("35");

        TextView time06 = (TextView) dialog.findViewById(R.id.secs06);
        time06.setText("35");

        TextView time07 = (TextView) dialog.findViewById(R.id.secs07);
        time07.setText("35");

        TextView time08 = (TextView) dialog.findViewById(R.id.secs08);
        time08.setText("35");

        TextView time09 = (TextView) dialog.findViewById(R.id.secs09);
        time09.setText("35");

        TextView time10 = (TextView) dialog.findViewById(R.id.secs10);
        time10.setText("35");

        TextView time11 = (TextView) dialog.findViewById(R.id.secs11);
        time11.setText("35");

        TextView time12 = (TextView) dialog.findViewById(R.id.secs12);
        time12.setText("35");

        TextView time13 = (TextView) dialog.findViewById(R.id.secs13);
        time13.setText("35");

        TextView time14 = (TextView) dialog.findViewById(R.id.secs14);
        time14.setText("35");

        TextView time15 = (TextView) dialog.findViewById(R.id.secs15);
        time15.setText("35");

        // Runs only after every row is filled, so the dialog never shows half-populated. All
        // fifteen gifs are decoded before this call, so opening cost grows with each row added.
        dialog.show();
    }
}
