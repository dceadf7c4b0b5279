/*
 * Builds, fills and shows a titleless dialog, entirely inside its constructor. The dialog lists
 * nine exercises of a giant set, and each row has a title string, an animated GIF read from the
 * app's assets and a fixed 35 in its seconds field. The only state is the local Dialog, which the
 * close listener captures to dismiss it, so callers just create an instance with new and keep no
 * reference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3;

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

public class DialogInfoGiantSet{


    /**
     * Any Context able to host a Dialog works, normally the calling activity. Everything is built,
     * populated and shown before this constructor returns.
     */
    public DialogInfoGiantSet(Context context){
        final Dialog dialog = new Dialog(context);
        // The title feature is requested before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the system back key also dismisses the dialog, besides the close image
        // wired below.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

        final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows pair by number, so textNN, gifNN and secsNN form one row. Each title uses the
        // string resource whose name matches the GIF asset loaded for the same row, for example
        // row 01 pairs man_m3_1 with man_m3_1.gif. Reordering one list without the other
        // mismatches titles and animations.
        TextView Titulo01 = dialog.findViewById(R.id.text01);
        Titulo01.setText(R.string.man_m3_1);
        TextView Titulo02 = dialog.findViewById(R.id.text02);
        Titulo02.setText(R.string.man_m3_7);
        TextView Titulo03 = dialog.findViewById(R.id.text03);
        Titulo03.setText(R.string.man_m3_22);
        TextView Titulo04 = dialog.findViewById(R.id.text04);
        Titulo04.setText(R.string.barra_m3_1);
        TextView Titulo05 = dialog.findViewById(R.id.text05);
        Titulo05.setText(R.string.barra_m3_6);
        TextView Titulo06 = dialog.findViewById(R.id.text06);
        Titulo06.setText(R.string.barra_m3_2);
        TextView Titulo07 = dialog.findViewById(R.id.text07);
        Titulo07.setText(R.string.man_m3_16);
        TextView Titulo08 = dialog.findViewById(R.id.text08);
        Titulo08.setText(R.string.man_m3_21);
        TextView Titulo09 = dialog.findViewById(R.id.text09);
        Titulo09.setText(R.string.man_m3_5);

        /** --------------------------------------------------------------------------------------------**/
        /** ---------------------------------------Gifs ------------------------------------**/
        /** --------------------------------------------------------------------------------------------**/
        GifImageView thirdRowImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read whole into memory and given to the view as bytes before its animation
        // starts. Every row has its own try block, so a missing or unreadable asset leaves only
        // that row's image blank while the later rows still load.
        try {
            final byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif"));
            thirdRowImageView01.setBytes(bytes01);
            thirdRowImageView01.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView02 = dialog.findViewById(R.id.gif02);
        try {
            final byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("man_m3_7.gif"));
            thirdRowImageView02.setBytes(bytes02);
            thirdRowImageView02.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView03 = dialog.findViewById(R.id.gif03);
        try {
            final byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("man_m3_22.gif"));
            thirdRowImageView03.setBytes(bytes03);
            thirdRowImageView03.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView04 = dialog.findViewById(R.id.gif04);
        try {
            final byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif"));
            thirdRowImageView04.setBytes(bytes04);
            thirdRowImageView04.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView05 = dialog.findViewById(R.id.gif05);
        try {
            final byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("barra_m3_6.gif"));
            thirdRowImageView05.setBytes(bytes05);
            thirdRowImageView05.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView06 = dialog.findViewById(R.id.gif06);
        try {
            final byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("barra_m3_2.gif"));
            thirdRowImageView06.setBytes(bytes06);
            thirdRowImageView06.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView07 = dialog.findViewById(R.id.gif07);
        try {
            final byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("man_m3_16.gif"));
            thirdRowImageView07.setBytes(bytes07);
            thirdRowImageView07.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView08 = dialog.findViewById(R.id.gif08);
        try {
            final byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("man_m3_21.gif"));
            thirdRowImageView08.setBytes(bytes08);
            thirdRowImageView08.startAnimation();
        }catch(IOException ignored){}
        GifImageView thirdRowImageView09 = dialog.findViewById(R.id.gif09);
        try {
            final byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("man_m3_5.gif"));
            thirdRowImageView09.setBytes(bytes09);
            thirdRowImageView09.startAnimation();
        }catch(IOException ignored){}

        /** --------------------------------------------------------------------------------------------**/
        /** ---------------------------------------Media ------------------------------------**/
        /** --------------------------------------------------------------------------------------------**/
        TextView media01s = dialog.findViewById(R.id.secs01);
        // All nine rows receive the same literal text 35, set directly rather than from a string
        // resource.
        media01s.setText("35");
        TextView media02s = dialog.findViewById(R.id.secs02);
        media02s.setText("35");
        TextView media03s = dialog.findViewById(R.id.secs03);
        media03s.setText("35");
        TextView media04s = dialog.findViewById(R.id.secs04);
        media04s.setText("35");
        TextView media05s = dialog.findViewById(R.id.secs05);
        media05s.setText("35");
        TextView media06s = dialog.findViewById(R.id.secs06);
        media06s.setText("35");
        TextView media07s = dialog.findViewById(R.id.secs07);
        media07s.setText("35");
        TextView media08s = dialog.findViewById(R.id.secs08);
        media08s.setText("35");
        TextView media09s = dialog.findViewById(R.id.secs09);
        media09s.setText("35");
        // Shown only after every title, GIF and seconds field has been set.
        dialog.show();
    }
}
