/*
 * Builds and shows a dialog listing fifteen exercises, each row pairing a name, an animated GIF
 * and a seconds label. All the work happens in the constructor, which sets up the dialog window
 * and loads the layout. It then fills the fifteen text rows, loads the fifteen GIF assets, sets
 * every seconds label and finally shows the dialog. Nothing is stored in fields, so the object
 * holds no state once built; the dialog lives on through its own window and its close listener.
 * P10 opens it from its info button after pausing its countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6;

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

public class DialogInfoClases4Nivel2Entreno6 {

    /**
     * The context must be able to show a window, such as the Activity that P10 passes in, because
     * the dialog is shown before the constructor returns.
     */
    public DialogInfoClases4Nivel2Entreno6(Context context){

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the layout being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key dismisses the dialog too, not only the close icon.
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the background
        // drawn by the layout itself is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout must contain every id looked up below: buttonCerrar, text01 to text15, gif01
        // to gif15 and secs01 to secs15. A missing id makes findViewById return null, the next
        // call on it throws, and the dialog never appears.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        // Closing only dismisses the dialog. P10's countdown and GIF stay paused until the user
        // presses play on that screen.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n's string id and the GIF asset loaded for gif n use the same token; for example,
        // text10 gets R.string.z64 and gif10 loads "z64.gif". Reordering one list without the
        // other pairs names with the wrong animations. Rows 9 and 10 (z32, z64) are the two
        // exercises P10 names in ejercicio0Name and ejercicioName.
        TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = (TextView)dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = (TextView)dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView)dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView)dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView)dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView)dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView)dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The whole asset is read into memory before setBytes, and animation starts only after
            // the bytes are set. An IOException, such as one from a missing asset, is swallowed.
            // That row is then left without an animation, while the other rows load and the dialog
            // still opens.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {}

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {}

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {}

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {}

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {}

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {}

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {}

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {}

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {}

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {}

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException e) {}

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException e) {}

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException e) {}

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException e) {}

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException e) {}

        // Every seconds label gets the literal "40", the same fixed length P10 parses from
        // valuePausa for its countdown.
        TextView t1 = (TextView)dialog.findViewById(R.id.secs01);
        t1.setText("40");

        TextView t2 = (TextView)dialog.findViewById(R.id.secs02);
        t2.setText("40");

        TextView t3 = (TextView)dialog.findViewById(R.id.secs03);
        t3.setText("40");

        TextView t4 = (TextView)dialog.findViewById(R.id.secs04);
        t4.setText("40");

        TextView t5 = (TextView)dialog.findViewById(R.id.secs05);
        t5.setText("40");

        TextView t6 = (TextView)dialog.findViewById(R.id.secs06);
        t6.setText("40");

        TextView t7 = (TextView)dialog.findViewById(R.id.secs07);
        t7.setText("40");

        TextView t8 = (TextView)dialog.findViewById(R.id.secs08);
        t8.setText("40");

        TextView t9 = (TextView)dialog.findViewById(R.id.secs09);
        t9.setText("40");

        TextView t10 = (TextView)dialog.findViewById(R.id.secs10);
        t10.setText("40");
        
        TextView t11 = (TextView)dialog.findViewById(R.id.secs11);
        t11.setText("40");

        TextView t12 = (TextView)dialog.findViewById(R.id.secs12);
        t12.setText("40");

        TextView t13 = (TextView)dialog.findViewById(R.id.secs13);
        t13.setText("40");

        TextView t14 = (TextView)dialog.findViewById(R.id.secs14);
        t14.setText("40");

        TextView t15 = (TextView)dialog.findViewById(R.id.secs15);
        t15.setText("40");
        // show comes last, so the dialog appears only after all fifteen GIFs have been read in
        // sequence on the calling thread. Larger assets delay its appearance.
        dialog.show();

    }

}
