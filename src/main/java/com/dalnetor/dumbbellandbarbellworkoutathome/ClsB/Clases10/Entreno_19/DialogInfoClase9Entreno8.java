/*
 * Builds and shows a title-less dialog, in one constructor call, that sums up a routine: two
 * muscle headings, eight exercise names, a looping GIF for each exercise read from the app assets,
 * and a fixed 35-second label per exercise. Slots are filled in the same order throughout, so the
 * string, GIF file and seconds of slot n all describe one exercise. The caller keeps no reference,
 * and the dialog stays up until it is closed or cancelled.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19;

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
 * Holds no state; creating an instance is the whole operation, as Pause_10 does from its info
 * button.
 */
public class DialogInfoClase9Entreno8 {

    /**
     * The context is used both to build the dialog and to open the GIF files from assets.
     */
    public DialogInfoClase9Entreno8(Context context){

        //ALERTA DIALOGO
        final Dialog dialog = new Dialog(context);
        // The title must be removed before setContentView, because window features can't be
        // requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own background is drawn, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);


        // The close icon dismisses the dialog, and the back key also cancels it because it was
        // made cancelable above.
        ImageView boton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The m7 resources fill slots 1 to 4 and the m6 resources fill slots 5 to 8, in the same
        // order as the two headings.
        TextView drawable1 = dialog.findViewById(R.id.musculo_1);
        drawable1.setText(R.string.musculo_7);


        TextView drawable2 = dialog.findViewById(R.id.musculo_2);
        drawable2.setText(R.string.musculo_6);


        TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);

        TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.man_m7_34);

        TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_12);

        TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_17);

        TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.man_m6_13);

        TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.man_m6_7);

        TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_9);

        TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_10);

        // Each GIF is read whole into memory and handed to its view, and its file name matches the
        // string resource of the same slot. If a file can't be opened or read, the IOException is
        // caught and that slot stays without animation while the other slots still load.
        GifImageView gifImageView = (GifImageView)dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_34.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_12.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_17.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_13.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_7.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView7 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_9.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView8 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_10.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }


        // Every slot shows the same 35 seconds as a literal string, which no timer in this dialog
        // uses.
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

        // Shown last, so all content is in place before the window appears.
        dialog.show();

    }
}
