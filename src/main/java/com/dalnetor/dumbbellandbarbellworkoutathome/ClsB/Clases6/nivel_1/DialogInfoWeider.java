/*
 * Shows a dismissible, untitled dialog previewing the same four exercises, each with its name, an
 * animated preview read from the app's assets, and a fixed 35-second label. All work happens in
 * the constructor, which builds the views, fills them and shows the dialog, so callers only need
 * to create an instance with a Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/*****************************************************************************************
 * Clase Info
 *****************************************************************************************/
public class DialogInfoWeider {
    /**
     * The Context must be able to host a Dialog, and it supplies the assets the previews are read
     * from.
     */
    public DialogInfoWeider(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape be drawn instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);
        //Botón cerrar
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // This button only dismisses. setCancelable(true) also lets back or an outside tap close
        // the dialog.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                dialog.dismiss();
            }
        });
        ///////////////////////////////////////////////////////////////////////
        TextView t1 = dialog.findViewById(R.id.text01);
        t1.setText(R.string.barra_m9_5);
        TextView t2 = dialog.findViewById(R.id.text02);
        t2.setText(R.string.man_m9_4);
        TextView t3 = dialog.findViewById(R.id.text03);
        t3.setText(R.string.barra_m9_8);
        TextView t4 = dialog.findViewById(R.id.text04);
        t4.setText(R.string.man_m9_8);
        //loading an gif from assets
        final GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        // Each preview loads its whole GIF into a byte array before animating. An IOException is
        // swallowed, so a missing asset leaves that view blank while the dialog still opens.
        try {
            InputStream inputStream1 = context.getAssets().open("barra_m9_5.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream2 = context.getAssets().open("man_m9_4.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream3 = context.getAssets().open("barra_m9_8.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream4 = context.getAssets().open("man_m9_8.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {}
        final TextView a1 = dialog.findViewById(R.id.secs01);
        // The durations are fixed text and are not read from any setting.
        a1.setText("35");
        final TextView a2 = dialog.findViewById(R.id.secs02);
        a2.setText("35");
        final TextView a3 = dialog.findViewById(R.id.secs03);
        a3.setText("35");
        final TextView a4 = dialog.findViewById(R.id.secs04);
        a4.setText("35");
        // The dialog is shown last, after every view is filled, so it does not appear
        // half-populated.
        dialog.show();
    }
}
