/*
 * Builds and shows a modal info dialog that lists the exercises of one workout. It inflates a
 * title-less layout with a transparent window background, fills fifteen text rows from string
 * resources, loads fifteen GIF animations from the app's assets into matching GifImageView slots,
 * and writes one seconds value into fourteen duration labels. All the work happens in the
 * constructor, which ends by calling show(), so creating an instance is how a caller displays it.
 * No reference to the dialog is kept afterwards; the close icon, or back through
 * setCancelable(true), dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11;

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

public class DialogInfoClases6Nivel1Entreno11 {

    public DialogInfoClases6Nivel1Entreno11(Context context){

        // The dialog is a final local so the anonymous close listener can capture it; once the
        // constructor returns, nothing else holds it.
        final Dialog dialogLunes = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Dialog throws if
        // a window feature is requested after content has been added.
        dialogLunes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLunes.setCancelable(true);
        // A transparent window background lets the layout's own background shapes show in place of
        // the default dialog window background.
        dialogLunes.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLunes.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Views are looked up on the dialog, not on the activity, because these ids live in the
        // dialog's inflated layout; an id missing from that layout returns null and fails at the
        // first call on it.
        ImageView buttonCerrar = dialogLunes.findViewById(R.id.buttonCerrar);

        // Dismissing only closes the dialog and sends nothing back to the caller, so a screen that
        // paused its work before opening it has to resume that work itself.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLunes.dismiss();
            }
        });

        // Rows are filled by position: each textNN gets the string whose resource name matches the
        // GIF asset loaded into gifNN below (text01 and gif01 both use z63, text14 and gif14 both
        // use z32). Reordering one list without the other puts names next to the wrong animations.
        TextView textget01 = dialogLunes.findViewById(R.id.text01);
        // The int overload of setText resolves the string resource against the current
        // configuration, so the row follows the device language.
        textget01.setText(R.string.z63);
        TextView textget02 = dialogLunes.findViewById(R.id.text02);
        textget02.setText(R.string.z33);
        TextView textget03 = dialogLunes.findViewById(R.id.text03);
        textget03.setText(R.string.z38);
        TextView textget04 = dialogLunes.findViewById(R.id.text04);
        textget04.setText(R.string.z39);
        TextView textget05 = dialogLunes.findViewById(R.id.text05);
        textget05.setText(R.string.z43);
        TextView textget06 = dialogLunes.findViewById(R.id.text06);
        textget06.setText(R.string.z49);
        TextView textget07 = dialogLunes.findViewById(R.id.text07);
        textget07.setText(R.string.z52);
        TextView textget08 = dialogLunes.findViewById(R.id.text08);
        textget08.setText(R.string.z55);
        TextView textget09 = dialogLunes.findViewById(R.id.text09);
        textget09.setText(R.string.z64);
        TextView textget10 = dialogLunes.findViewById(R.id.text10);
        textget10.setText(R.string.z65);
        TextView textget11 = dialogLunes.findViewById(R.id.text11);
        textget11.setText(R.string.z74);
        TextView textget12 = dialogLunes.findViewById(R.id.text12);
        textget12.setText(R.string.z78);
        TextView textget13 = dialogLunes.findViewById(R.id.text13);
        textget13.setText(R.string.z83);
        TextView textget14 = dialogLunes.findViewById(R.id.text14);
        textget14.setText(R.string.z32);
        TextView textget15 = dialogLunes.findViewById(R.id.text15);
        textget15.setText(R.string.z38);

        GifImageView xgiff01 = dialogLunes.findViewById(R.id.gif01);
        // Each GIF is read fully into memory with IOUtils.toByteArray and handed to the view as
        // bytes. An IOException, such as a missing asset, is swallowed and leaves only that slot
        // empty; because every slot has its own try block, the others still load.
        try {
            byte[] b01 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            xgiff01.setBytes(b01);
            xgiff01.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff02 = dialogLunes.findViewById(R.id.gif02);
        try {
            byte[] b02 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            xgiff02.setBytes(b02);
            xgiff02.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff03 = dialogLunes.findViewById(R.id.gif03);
        try {
            byte[] b03 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            xgiff03.setBytes(b03);
            xgiff03.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff04 = dialogLunes.findViewById(R.id.gif04);
        try {
            byte[] b04 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            xgiff04.setBytes(b04);
            xgiff04.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff05 = dialogLunes.findViewById(R.id.gif05);
        try {
            byte[] b05 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            xgiff05.setBytes(b05);
            xgiff05.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff06 = dialogLunes.findViewById(R.id.gif06);
        try {
            byte[] b06 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            xgiff06.setBytes(b06);
            xgiff06.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff07 = dialogLunes.findViewById(R.id.gif07);
        try {
            byte[] b07 = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            xgiff07.setBytes(b07);
            xgiff07.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff08 = dialogLunes.findViewById(R.id.gif08);
        try {
            byte[] b08 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            xgiff08.setBytes(b08);
            xgiff08.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff09 = dialogLunes.findViewById(R.id.gif09);
        try {
            byte[] b09 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            xgiff09.setBytes(b09);
            xgiff09.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff10 = dialogLunes.findViewById(R.id.gif10);
        try {
            byte[] b10 = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            xgiff10.setBytes(b10);
            xgiff10.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff11 = dialogLunes.findViewById(R.id.gif11);
        try {
            byte[] b11 = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            xgiff11.setBytes(b11);
            xgiff11.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff12 = dialogLunes.findViewById(R.id.gif12);
        try {
            byte[] b12 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            xgiff12.setBytes(b12);
            xgiff12.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff13 = dialogLunes.findViewById(R.id.gif13);
        try {
            byte[] b13 = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            xgiff13.setBytes(b13);
            xgiff13.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff14 = dialogLunes.findViewById(R.id.gif14);
        try {
            byte[] b14 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            xgiff14.setBytes(b14);
            xgiff14.startAnimation();
        } catch (IOException ignored) {}
        GifImageView xgiff15 = dialogLunes.findViewById(R.id.gif15);
        try {
            byte[] b15 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            xgiff15.setBytes(b15);
            xgiff15.startAnimation();
        } catch (IOException ignored) {}

        // The duration labels use the CharSequence overload of setText with a literal, unlike the
        // rows above, which pass resource ids. All fourteen labels, secs01 to secs14, get the same
        // value.
        TextView textget01S = dialogLunes.findViewById(R.id.secs01);
        textget01S.setText("35");
        TextView textget02S = dialogLunes.findViewById(R.id.secs02);
        textget02S.setText("35");
        TextView textget03S = dialogLunes.findViewById(R.id.secs03);
        textget03S.setText("35");
        TextView textget04S = dialogLunes.findViewById(R.id.secs04);
        textget04S.setText("35");
        TextView textget05S = dialogLunes.findViewById(R.id.secs05);
        textget05S.setText("35");
        TextView textget06S = dialogLunes.findViewById(R.id.secs06);
        textget06S.setText("35");
        TextView textget07S = dialogLunes.findViewById(R.id.secs07);
        textget07S.setText("35");
        TextView textget08S = dialogLunes.findViewById(R.id.secs08);
        textget08S.setText("35");
        TextView textget09S = dialogLunes.findViewById(R.id.secs09);
        textget09S.setText("35");
        TextView textget10S = dialogLunes.findViewById(R.id.secs10);
        textget10S.setText("35");
        TextView textget11S = dialogLunes.findViewById(R.id.secs11);
        textget11S.setText("35");
        TextView textget12S = dialogLunes.findViewById(R.id.secs12);
        textget12S.setText("35");
        TextView textget13S = dialogLunes.findViewById(R.id.secs13);
        textget13S.setText("35");
        TextView textget14S = dialogLunes.findViewById(R.id.secs14);
        textget14S.setText("35");
        // show() comes last so the dialog appears fully populated, with every text set and every
        // animation already started.
        dialogLunes.show();
    }
}
