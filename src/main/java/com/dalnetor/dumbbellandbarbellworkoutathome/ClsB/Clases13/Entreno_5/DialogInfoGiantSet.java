/*
 * Builds and shows a dialog that lists nine exercises, all inside the constructor, so creating the
 * object is the whole call and nothing is kept afterwards. Each row gets a name string, an
 * animated GIF read from the app assets, and a seconds label. The layout must contain every id
 * looked up here, because each lookup result is used without a null check.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5;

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

public class DialogInfoGiantSet {

  public DialogInfoGiantSet(final Context context) {


    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    // A transparent window background means only what the layout draws is visible, without the
    // default dialog window background around it.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//set transparent background
    dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);


    ImageView mCloseButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
    // The close icon is the in-layout way out; the back key also dismisses the dialog because
    // setCancelable(true) was set above.
    mCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        dialog.dismiss();

      }
    });


    // Rows run from text01 to text09, and the string ids mix the man_ and barra_ sets out of
    // numeric order, so this mapping alone sets the row order. Each name id matches the asset file
    // loaded into the same-numbered GIF below; for example, row 4 uses barra_m8_6 for both.
    TextView text01 = (TextView) dialog.findViewById(R.id.text01);
    text01.setText(R.string.man_m8_1);
    TextView text02 = (TextView) dialog.findViewById(R.id.text02);
    text02.setText(R.string.man_m8_7);
    TextView text03 = (TextView) dialog.findViewById(R.id.text03);
    text03.setText(R.string.man_m8_13);

    TextView text04 = (TextView) dialog.findViewById(R.id.text04);
    text04.setText(R.string.barra_m8_6);
    TextView text05 = (TextView) dialog.findViewById(R.id.text05);
    text05.setText(R.string.barra_m8_9);
    TextView text06 = (TextView) dialog.findViewById(R.id.text06);
    text06.setText(R.string.barra_m8_16);

    TextView text07 = (TextView) dialog.findViewById(R.id.text07);
    text07.setText(R.string.man_m8_16);

    TextView text08 = (TextView) dialog.findViewById(R.id.text08);
    text08.setText(R.string.man_m8_8);

    TextView text09 = (TextView) dialog.findViewById(R.id.text09);
    text09.setText(R.string.man_m8_5);


    // Each GIF is read fully into a byte array with IOUtils and handed to the view before its
    // animation starts. An IOException, such as a missing asset, skips only that view and the
    // remaining rows still load.
    GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_1.gif"));
      gif01.setBytes(bytes);
      gif01.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_7.gif"));
      gif02.setBytes(bytes);
      gif02.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_13.gif"));
      gif03.setBytes(bytes);
      gif03.startAnimation();
    } catch (IOException ex) {
    }


    GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_6.gif"));
      gif04.setBytes(bytes);
      gif04.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_9.gif"));
      gif05.setBytes(bytes);
      gif05.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m8_16.gif"));
      gif06.setBytes(bytes);
      gif06.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_16.gif"));
      gif07.setBytes(bytes);
      gif07.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_8.gif"));
      gif08.setBytes(bytes);
      gif08.startAnimation();
    } catch (IOException ex) {
    }

    GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
    try {
      byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m8_5.gif"));
      gif09.setBytes(bytes);
      gif09.startAnimation();
    } catch (IOException ex) {
    }

    // Every row gets the same literal text "35", so changing one row's value means editing its own
    // literal.
    TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
    secs01.setText("35");

    TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
    secs02.setText("35");

    TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
    secs03.setText("35");

    TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
    secs04.setText("35");

    TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
    secs05.setText("35");

    TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
    secs06.setText("35");

    TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
    secs07.setText("35");

    TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
    secs08.setText("35");

    TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
    secs09.setText("35");


    // show() comes last, so the dialog appears with all texts and animations already set.
    dialog.show();


  }
}
