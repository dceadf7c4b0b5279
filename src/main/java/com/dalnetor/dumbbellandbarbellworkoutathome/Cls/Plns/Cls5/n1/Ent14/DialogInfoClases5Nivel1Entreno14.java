/*
 * Builds and shows an information dialog with fifteen rows, each made of a label from a string
 * resource, an animated GIF read from the app's assets, and a fixed duration text. All the work
 * happens in the constructor, which sets up the window, fills the views and shows the dialog. The
 * caller only needs to create the object, as P10's help button does, and need not keep a
 * reference. In each row the label and the GIF use the same name, so text and animation stay
 * matched.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14;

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
 * There are no fields and no other methods, so creating an instance is the whole interface. The
 * instance can be dropped at once, because the listeners capture the Dialog itself.
 */
public class DialogInfoClases5Nivel1Entreno14 {

    /**
     * The context has to be able to host a window, such as an Activity, because a Dialog attaches
     * to it. P10 passes itself.
     */
    public DialogInfoClases5Nivel1Entreno14(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The window feature has to be requested before setContentView, or Android throws, so keep
        // this call ahead of the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close icon, the back key can also dismiss the dialog.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the explicit way out. It only dismisses the dialog, and nothing else
        // is notified.
        ImageView cerrar = dialog.findViewById( R.id.buttonCerrar );

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in layout order, from text01 to text15. z78 appears in rows 1, 8 and 9,
        // and z45 in rows 5 and 13, so repeated entries are intended to match the GIF rows below.
        // If the layout lacks one of these ids, findViewById returns null and setText throws.
        TextView tex01 = (TextView) dialog.findViewById(R.id.text01);
        tex01.setText(R.string.z78);

        TextView tex02 = (TextView) dialog.findViewById(R.id.text02);
        tex02.setText(R.string.z39);

        TextView tex03 = (TextView) dialog.findViewById(R.id.text03);
        tex03.setText(R.string.z51);

        TextView tex04 = (TextView) dialog.findViewById(R.id.text04);
        tex04.setText(R.string.z12);

        TextView tex05 = (TextView) dialog.findViewById(R.id.text05);
        tex05.setText(R.string.z45);

        TextView tex06 = (TextView) dialog.findViewById(R.id.text06);
        tex06.setText(R.string.z11);

        TextView tex07 = (TextView) dialog.findViewById(R.id.text07);
        tex07.setText(R.string.z15);

        TextView tex08 = (TextView) dialog.findViewById(R.id.text08);
        tex08.setText(R.string.z78);

        TextView tex09 = (TextView) dialog.findViewById(R.id.text09);
        tex09.setText(R.string.z78);

        TextView tex10 = (TextView) dialog.findViewById(R.id.text10);
        tex10.setText(R.string.z38);

        TextView tex11 = (TextView) dialog.findViewById(R.id.text11);
        tex11.setText(R.string.z22);

        TextView tex12 = (TextView) dialog.findViewById(R.id.text12);
        tex12.setText(R.string.z74);

        TextView tex13 = (TextView) dialog.findViewById(R.id.text13);
        tex13.setText(R.string.z45);

        TextView tex14 = (TextView) dialog.findViewById(R.id.text14);
        tex14.setText(R.string.z33);

        TextView tex15 = (TextView) dialog.findViewById(R.id.text15);
        tex15.setText(R.string.z79);

        // Each GIF is read fully into memory with IOUtils.toByteArray and handed to the
        // GifImageView, which then starts animating. If the asset cannot be opened, the
        // IOException is caught with no action. That row then shows no animation while the other
        // rows still load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex ){

        }

        // Rows 8 and 9 each read z78.gif from assets again, so every view gets its own byte array
        // rather than sharing one.
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex ){

        }

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex ){

        }

// Every row gets the same literal text "35". It is plain display text, separate from P10's
// countdown, which is fixed at 40 seconds.
TextView secs01 = (TextView) dialog.findViewById( R.id.secs01 );
        secs01.setText( "35" );

        TextView secs02 = (TextView) dialog.findViewById( R.id.secs02 );
        secs02.setText( "35" );

        TextView secs03 = (TextView) dialog.findViewById( R.id.secs03 );
        secs03.setText( "35" );

        TextView secs04 = (TextView) dialog.findViewById( R.id.secs04 );
        secs04.setText( "35" );

        TextView secs05 = (TextView) dialog.findViewById( R.id.secs05 );
        secs05.setText( "35" );

        TextView secs06 = (TextView) dialog.findViewById( R.id.secs06 );
        secs06.setText( "35" );

        TextView secs07 = (TextView) dialog.findViewById( R.id.secs07 );
        secs07.setText( "35" );

        TextView secs08 = (TextView) dialog.findViewById( R.id.secs08 );
        secs08.setText( "35" );

        TextView secs09 = (TextView) dialog.findViewById( R.id.secs09 );
        secs09.setText( "35" );

        TextView secs10 = (TextView) dialog.findViewById( R.id.secs10 );
        secs10.setText( "35" );

        TextView secs11 = (TextView) dialog.findViewById( R.id.secs11 );
        secs11.setText( "35" );

        TextView secs12 = (TextView) dialog.findViewById( R.id.secs12 );
        secs12.setText( "35" );

        TextView secs13 = (TextView) dialog.findViewById( R.id.secs13 );
        secs13.setText( "35" );

        TextView secs14 = (TextView) dialog.findViewById( R.id.secs14 );
        secs14.setText( "35" );

        TextView secs15 = (TextView) dialog.findViewById( R.id.secs15 );
        secs15.setText( "35" );

        // show() is called only after every view has been filled, so the dialog appears complete.
        // The GIF animations started above become visible with it.
        dialog.show();
    }
}
