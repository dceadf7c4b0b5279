/*
 * Shows a dialog describing the level-one routine, with the same four exercises as the level-one
 * screen: each has its name, an animated GIF loaded from assets and a fixed 35-second label. All
 * setup happens in the constructor, which ends by showing the dialog, so a caller only needs to
 * create an instance. The close button is the only control and simply dismisses it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1;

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

import org.apache.commons.io.IOUtils;

public class DialogInfoWeider {
	public DialogInfoWeider(Context context) {
		// The caller's context is used both to build the dialog and to open assets, so it must be
		// able to host a dialog, such as an activity.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider);

		// setup the dialog click listener
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		TextView text01 = (TextView) dialog.findViewById(R.id.text01);
		text01.setText(R.string.man_m3_1);

		TextView text02 = (TextView) dialog.findViewById(R.id.text02);
		text02.setText(R.string.man_m3_6);

		TextView text03 = (TextView) dialog.findViewById(R.id.text03);
		text03.setText(R.string.barra_m3_1);

		TextView text04 = (TextView) dialog.findViewById(R.id.text04);
		text04.setText(R.string.barra_m3_12);

		// Each GIF file is read fully into a byte array; an IOException leaves that view without
		// animation and the remaining views are still filled.
		GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
		try {
			gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_1.gif")));
			gif01.startAnimation();
		} catch (IOException ignore) {}

		GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
		try {
			gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("man_m3_6.gif")));
			gif02.startAnimation();
		} catch (IOException ignore) {}

		GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
		try {
			gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_1.gif")));
			gif03.startAnimation();
		} catch (IOException ignore) {}

		GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
		try {
			gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("barra_m3_12.gif")));
			gif04.startAnimation();
		} catch (IOException ignore) {}

		// The durations are fixed text and match the labels set on the level-one screen.
		TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
		secs01.setText("35");

		TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
		secs02.setText("35");

		TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
		secs03.setText("35");

		TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
		secs04.setText("35");

		dialog.show();
	}
}
