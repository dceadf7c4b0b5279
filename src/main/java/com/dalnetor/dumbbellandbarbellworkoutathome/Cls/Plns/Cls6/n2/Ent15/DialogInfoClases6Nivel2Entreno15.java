/*
 * Builds and shows a dialog with no title that lists fifteen exercise slots, each with a name, an
 * animated GIF and a seconds label. All the work happens in the constructor. It inflates the
 * layout, wires the close icon to dismiss, and gives each slot from 01 to 15 its string resource,
 * the GIF asset of the same name and the text "40". It shows the dialog last. The instance keeps
 * no fields, so creating it is the whole call. P10 does this when its info icon is tapped, after
 * stopping its GIF and setting its pause flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15;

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

public class DialogInfoClases6Nivel2Entreno15 {

    /**
     * The context both hosts the Dialog and supplies the AssetManager that every GIF below is read
     * from.
     */
    public DialogInfoClases6Nivel2Entreno15 (Context context) {
        Dialog dialog = new Dialog(context);
        // Android requires requestWindowFeature to run before setContentView, which is why it
        // comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below looks its id up in this layout, so it must be set first. An id
        // missing from the layout would return null, and the following setText or setBytes would
        // throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView imgViewBoton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        GifImageView gifImageView;
        TextView textViewInfo;

        // setCancelable(true) already lets back or an outside tap close the dialog, and this icon
        // gives a second way to dismiss it.
        imgViewBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /* CUADRO INFO */

        textViewInfo = dialog.findViewById(R.id.text01);
        // Slots are matched by number: textNN holds one exercise name, and gifNN and secsNN below
        // hold that exercise's GIF and time. Changing a slot means editing all three blocks with
        // the same number.
        textViewInfo.setText(R.string.z01);

        textViewInfo = dialog.findViewById(R.id.text02);
        textViewInfo.setText(R.string.z02);

        textViewInfo = dialog.findViewById(R.id.text03);
        // Slot 03 uses z63, so resource names do not follow slot numbers. Each GIF file below
        // carries the same base name as the string in its slot.
        textViewInfo.setText(R.string.z63);

        textViewInfo = dialog.findViewById(R.id.text04);
        textViewInfo.setText(R.string.z07);

        textViewInfo = dialog.findViewById(R.id.text05);
        textViewInfo.setText(R.string.z28);

        textViewInfo = dialog.findViewById(R.id.text06);
        textViewInfo.setText(R.string.z11);

        textViewInfo = dialog.findViewById(R.id.text07);
        textViewInfo.setText(R.string.z15);

        textViewInfo = dialog.findViewById(R.id.text08);
        textViewInfo.setText(R.string.z78);

        textViewInfo = dialog.findViewById(R.id.text09);
        // Slot 09 repeats z01 from slot 01, and slot 13 repeats z28 from slot 05. A repeated
        // exercise just reads the same resource again.
        textViewInfo.setText(R.string.z01);

        textViewInfo = dialog.findViewById(R.id.text10);
        // Slot 10, z38, is the exercise P10 runs, and the z01 in slot 09 is the name P10 announces
        // when stepping back to the previous exercise.
        textViewInfo.setText(R.string.z38);

        textViewInfo = dialog.findViewById(R.id.text11);
        textViewInfo.setText(R.string.z22);

        textViewInfo = dialog.findViewById(R.id.text12);
        textViewInfo.setText(R.string.z73);

        textViewInfo = dialog.findViewById(R.id.text13);
        textViewInfo.setText(R.string.z28);

        textViewInfo = dialog.findViewById(R.id.text14);
        textViewInfo.setText(R.string.z32);

        textViewInfo = dialog.findViewById(R.id.text15);
        // The last slot uses z102, so names are not limited to two digits. Its asset is z102.gif.
        textViewInfo.setText(R.string.z102);

        /* CUADRO GIF */

        gifImageView = dialog.findViewById(R.id.gif01);
        byte[] gifBuffer01 = null;
        try {
            // IOUtils.toByteArray reads the whole asset into memory before the view receives it.
            // If open or read throws IOException, setBytes and startAnimation are skipped, that
            // GifImageView stays empty, and the later slots still load.
            gifBuffer01 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView.setBytes(gifBuffer01);
            // startAnimation relies on the bytes set just above, which is why both calls sit in
            // the same try.
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // gifImageView is reassigned to each slot's view in turn, so the bytes always go to the
        // view found just before them.
        gifImageView = dialog.findViewById(R.id.gif02);
        byte[] gifBuffer02 = null;
        try {
            gifBuffer02 = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifImageView.setBytes(gifBuffer02);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif03);
        byte[] gifBuffer03 = null;
        try {
            gifBuffer03 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifImageView.setBytes(gifBuffer03);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif04);
        byte[] gifBuffer04 = null;
        try {
            gifBuffer04 = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gifImageView.setBytes(gifBuffer04);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif05);
        byte[] gifBuffer05 = null;
        try {
            gifBuffer05 = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView.setBytes(gifBuffer05);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif06);
        byte[] gifBuffer06 = null;
        try {
            gifBuffer06 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView.setBytes(gifBuffer06);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif07);
        byte[] gifBuffer07 = null;
        try {
            gifBuffer07 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView.setBytes(gifBuffer07);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif08);
        byte[] gifBuffer08 = null;
        try {
            gifBuffer08 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView.setBytes(gifBuffer08);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif09);
        byte[] gifBuffer09 = null;
        try {
            // Slot 09 reads z01.gif again into its own buffer, matching the repeated name in
            // text09.
            gifBuffer09 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView.setBytes(gifBuffer09);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif10);
        byte[] gifBuffer10 = null;
        try {
            gifBuffer10 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView.setBytes(gifBuffer10);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif11);
        byte[] gifBuffer11 = null;
        try {
            gifBuffer11 = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView.setBytes(gifBuffer11);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif12);
        byte[] gifBuffer12 = null;
        try {
            gifBuffer12 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView.setBytes(gifBuffer12);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif13);
        byte[] gifBuffer13 = null;
        try {
            gifBuffer13 = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView.setBytes(gifBuffer13);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif14);
        byte[] gifBuffer14 = null;
        try {
            gifBuffer14 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView.setBytes(gifBuffer14);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        gifImageView = dialog.findViewById(R.id.gif15);
        byte[] gifBuffer15 = null;
        try {
            // The final slot loads z102.gif, in line with text15.
            gifBuffer15 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView.setBytes(gifBuffer15);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        /* INFO */

        TextView textView;

        textView = dialog.findViewById(R.id.secs01);
        // Each seconds label is the literal "40", the same value P10 parses for its countdown.
        // Here it is display text only and is not tied to any timer.
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs02);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs03);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs04);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs05);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs06);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs07);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs08);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs09);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs10);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs11);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs12);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs13);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs14);
        textView.setText("40");

        textView = dialog.findViewById(R.id.secs15);
        textView.setText("40");

        // show() comes last so the dialog appears with every slot already filled. Nothing keeps a
        // reference to the dialog, so only its close icon or a cancel gesture closes it.
        dialog.show();
    }
}
