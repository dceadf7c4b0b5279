/*
 * Builds and at once shows a popup with no title bar and a see-through window background, listing
 * the eight exercises of one routine and the two muscle groups it works. Each of the eight rows
 * gets an exercise name from a string resource, an animated GIF read from the app's assets and a
 * fixed "35" in its secs field. All the work happens inside the constructor, so a caller only
 * needs `new DialogInfoClase9Entreno13(context)` and can drop the object. The dialog closes
 * through its close button or by touching outside it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13;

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

public class DialogInfoClase9Entreno13 {

    /**
     * The instance keeps no fields, so the only thing that lasts after construction is the dialog
     * itself, which the window manager holds while it is showing.
     */
    public DialogInfoClase9Entreno13(Context context) {

        // Declared final so the anonymous close listener below can capture it and call dismiss.
        final Dialog dialog = new Dialog(context);

        // This has to run before setContentView, because Android refuses window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true); // Si tocas afuera se cierra el popup
        ColorDrawable c = new ColorDrawable(Color.TRANSPARENT); // Color de fondo que tendra el dialog
        // With a transparent window background the default dialog frame is gone, so only what the
        // layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(c);

        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        //Cerrar
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        //musculo 1
        TextView musculo_1 = dialog.findViewById(R.id.musculo_1); ///Musculo
        // The two muscle labels come from fixed resources, so this dialog always describes the
        // same pair of muscles whichever screen opens it.
        musculo_1.setText(R.string.musculo_12);

        //musculo 2
        TextView musculo_2 = dialog.findViewById(R.id.musculo_2); ///Musculo
        musculo_2.setText(R.string.musculo_5);




        /*————————————————————————————————————————————————————————————————————————————————————————————————
        Ejercicios Render
        ————————————————————————————————————————————————————————————————————————————————————————————————*/

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.barra_m3_1);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m3_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_6);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.man_m3_8);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        // Rows 5 and 6 both use man_m3_18, so they show the same name and, further down, the same
        // GIF.
        text05.setText(R.string.man_m3_18);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m3_18);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m3_17);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_22);

        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, gives
        // it to the view and starts the animation. If the asset is missing, open throws
        // IOException, the catch skips the block, that view stays blank, and the rows after it
        // still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            // The name bytes01 is reused in every block; each try has its own scope, so the names
            // do not clash.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m3_15.gif"));
            gif02.setBytes(bytes01);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m3_6.gif"));
            gif03.setBytes(bytes01);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m3_8.gif"));
            gif04.setBytes(bytes01);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif"));
            gif05.setBytes(bytes01);
            gif05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m3_18.gif"));
            gif06.setBytes(bytes01);
            gif06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m3_17.gif"));
            gif07.setBytes(bytes01);
            gif07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("barra_m3_22.gif"));
            gif08.setBytes(bytes01);
            gif08.startAnimation();
        } catch (IOException ex) {

        }


        // These stay Strings on purpose: TextView.setText(int) would read the number as a resource
        // id, while setText(CharSequence) shows "35" as written.
        String repe01 = "35";
        String repe02 = "35";
        String repe03 = "35";
        String repe04 = "35";
        String repe05 = "35";
        String repe06 = "35";
        String repe07 = "35";
        String repe08 = "35";


        // Each secsNN view shows the repeNN value of the same index, so changing one row's count
        // means changing only its repeNN.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText(repe01);
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText(repe02);
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText(repe03);
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText(repe04);
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText(repe05);
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText(repe06);
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText(repe07);
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText(repe08);


        // show comes after every view is filled, so the popup never appears half built; the GIFs
        // are already animating when it opens.
        dialog.show();
    }
}
