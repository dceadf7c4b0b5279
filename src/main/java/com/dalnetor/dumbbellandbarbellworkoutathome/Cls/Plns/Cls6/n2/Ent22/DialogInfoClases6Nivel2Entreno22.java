/*
 * Builds and shows a pop-up that lists fifteen entries of one session, each slot pairing a name,
 * an animated GIF and a seconds label. All the work happens in the constructor: it creates the
 * dialog, inflates its layout, fills every numbered slot and shows it, so callers only construct
 * the object and need not keep it. Slot N takes string resource zX for its text and asset zX.gif
 * for its animation, so text and GIF stay matched only while both lists keep the same order. The
 * dialog holds no link back to its caller, and closing it changes nothing else.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22;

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

public class DialogInfoClases6Nivel2Entreno22 {


    /**
     * Takes a Context that can show a window, such as an Activity; P10 passes itself. The caller
     * discards the new object, so the Dialog lives on only through its own window until it is
     * dismissed.
     */
    public DialogInfoClases6Nivel2Entreno22(final Context context) {

        //cuadro de dialogo
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key closes the dialog as well as the close button.
        dialog.setCancelable(true);
        //le aplicamos al background transparente al dialogo para redondear las esquinas
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout. It must contain buttonCerrar, text01 to
        // text15, gif01 to gif15 and secs01 to secs15; otherwise the lookup returns null and the
        // following call throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //Botones
        ImageView botonCerrar = dialog.findViewById(R.id.buttonCerrar);

        //Listener
        botonCerrar.setOnClickListener(new View.OnClickListener(){
            // Only dismisses the dialog. When P10 opens it, the countdown there stays paused after
            // this closes, because P10 set isPaused before creating the dialog and nothing here
            // clears it.
            @Override
            public void onClick(View v){
                //Acciones
                dialog.dismiss();
            }
        });

        //resource
        TextView text01 = dialog.findViewById(R.id.text01);
        // Slots run in session order, not resource order: z63, z28, z37 and so on. Slot 9 (z70)
        // and slot 10 (z78) hold the names P10 uses for its previous and current exercise.
        text01.setText(R.string.z63);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z28);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z37);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z55);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z62);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z70);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z78);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z88);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z93);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z95);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z76);
        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z77);

        // Each GIF is read whole into memory from the app assets and handed to the view as bytes.
        // A missing or unreadable asset throws IOException, which is swallowed, so that slot stays
        // without an animation while the rest still load; the separate try blocks keep one failure
        // from skipping the others.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {

        }

        // Slot 15 uses z77.gif to match text15's z77 string. Adding a slot means adding a text, a
        // GIF block and a secs label with the same number.
        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {

        }


        // Every seconds label gets the same literal "35". It is written as a plain string rather
        // than a resource and is not read from any timer, so changing a slot's duration means
        // editing its line here.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        //se muestra en pantalla el cuadro de dialogo
        dialog.show();


    }

}
