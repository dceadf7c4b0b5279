/*
 * Builds and immediately shows a borderless, cancellable dialog that lists this workout's
 * exercises. It shows two muscle-group headings, eight exercise names, eight animated GIFs read
 * from the app's assets, and a seconds label for each exercise. All the work happens in the
 * constructor, so creating an instance is what displays the dialog, and callers discard the
 * object. The layout must supply every view id looked up here, because each lookup result is used
 * without a null check.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12;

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

public class DialogInfoClase9Entreno12 {

  public DialogInfoClase9Entreno12(final Context context) {
    // Declared final so the anonymous close listener can capture it and dismiss it.
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    // A transparent window background lets the layout's own drawn shape show instead of the
    // default dialog frame.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // The content view must be set before any findViewById call on the dialog, or those lookups
    // find nothing.
    dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

    final ImageView closeImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
    closeImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // The rows pair by number: text01 names the exercise animated in gif01 and timed in secs01,
    // and likewise up to 08.
    TextView musc1 = (TextView) dialog.findViewById(R.id.musculo_1);
    musc1.setText(R.string.musculo_7);

    TextView musc2 = (TextView) dialog.findViewById(R.id.musculo_2);
    musc2.setText(R.string.musculo_6);

    TextView tex1 = (TextView) dialog.findViewById(R.id.text01);
    tex1.setText(R.string.man_m7_1);

    TextView tex2 = (TextView) dialog.findViewById(R.id.text02);
    tex2.setText(R.string.man_m7_15);

    TextView tex3 = (TextView) dialog.findViewById(R.id.text03);
    tex3.setText(R.string.barra_m7_5);

    TextView tex4 = (TextView) dialog.findViewById(R.id.text04);
    tex4.setText(R.string.barra_m7_22);

    TextView tex5 = (TextView) dialog.findViewById(R.id.text05);
    tex5.setText(R.string.barra_m6_1);

    TextView tex6 = (TextView) dialog.findViewById(R.id.text06);
    tex6.setText(R.string.barra_m6_7);

    TextView tex7 = (TextView) dialog.findViewById(R.id.text07);
    tex7.setText(R.string.man_m6_10);

    TextView tex8 = (TextView) dialog.findViewById(R.id.text08);
    tex8.setText(R.string.man_m6_8);

//        Codigo GIF

    GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
    // Each GIF block reads the whole asset into a byte array and hands it to the view. A missing
    // or unreadable asset throws IOException, which is swallowed, so that slot stays blank while
    // the rest of the dialog still appears.
    try {
      // The asset file name matches the string resource used for the same row, e.g. man_m7_1 for
      // text01.
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
      gif01.setBytes(bytes);
      gif01.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_15.gif"));
      gif02.setBytes(bytes);
      gif02.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_5.gif"));
      gif03.setBytes(bytes);
      gif03.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_22.gif"));
      gif04.setBytes(bytes);
      gif04.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_1.gif"));
      gif05.setBytes(bytes);
      gif05.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m6_7.gif"));
      gif06.setBytes(bytes);
      gif06.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_10.gif"));
      gif07.setBytes(bytes);
      gif07.startAnimation();
    } catch (IOException ignored) {
    }

    GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m6_8.gif"));
      gif08.setBytes(bytes);
      gif08.startAnimation();
    } catch (IOException ignored) {
    }

    // Every row gets the same literal "35"; these labels are fixed text and are not driven by any
    // timer.
    TextView mTextTimer1 = (TextView) dialog.findViewById(R.id.secs01);
    mTextTimer1.setText("35");

    TextView mTextTimer2 = (TextView) dialog.findViewById(R.id.secs02);
    mTextTimer2.setText("35");

    TextView mTextTimer3 = (TextView) dialog.findViewById(R.id.secs03);
    mTextTimer3.setText("35");

    TextView mTextTimer4 = (TextView) dialog.findViewById(R.id.secs04);
    mTextTimer4.setText("35");

    TextView mTextTimer5 = (TextView) dialog.findViewById(R.id.secs05);
    mTextTimer5.setText("35");

    TextView mTextTimer6 = (TextView) dialog.findViewById(R.id.secs06);
    mTextTimer6.setText("35");

    TextView mTextTimer7 = (TextView) dialog.findViewById(R.id.secs07);
    mTextTimer7.setText("35");

    TextView mTextTimer8 = (TextView) dialog.findViewById(R.id.secs08);
    mTextTimer8.setText("35");

    // Shown last, so the dialog appears with all text and animations already in place.
    dialog.show();
  }

}
