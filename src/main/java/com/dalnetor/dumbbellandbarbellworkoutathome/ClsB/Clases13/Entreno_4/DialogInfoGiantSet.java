/*
 * Builds and shows a dialog that describes the giant-set routine in nine rows. Each row pairs an
 * exercise name string, an animated GIF read from the app's assets and a fixed seconds value.
 * Everything happens in the constructor, so creating an instance is the whole call. No reference
 * to the dialog is kept; it closes through its close icon or, being cancelable, a back press.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4;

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
 * Has no fields or methods besides the constructor; the pause screen creates it and drops the
 * result.
 */
public class DialogInfoGiantSet {

	public DialogInfoGiantSet(final Context context) {

		Dialog dialog;

		dialog = new Dialog(context);
		// The title feature must be requested before setContentView, or the window throws once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// A transparent window background lets the layout's own background and edges show instead
		// of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_giantset);

		ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
		mButtonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog local is effectively final, which lets this anonymous listener
				// capture it.
				dialog.dismiss();
			}
		});


		// Rows 01 to 09 are filled in the same order below for names, GIFs and seconds. The string
		// resource name and the asset file name match per row, so changing an exercise means
		// changing both.
		TextView text01 = dialog.findViewById(R.id.text01);
		text01.setText(R.string.man_m7_1);

		TextView text02 = dialog.findViewById(R.id.text02);
		text02.setText(R.string.man_m7_7);

		TextView text03 = dialog.findViewById(R.id.text03);
		text03.setText(R.string.man_m7_22);

		TextView text04 = dialog.findViewById(R.id.text04);
		text04.setText(R.string.barra_m7_12);

		TextView text05 = dialog.findViewById(R.id.text05);
		text05.setText(R.string.barra_m7_5);

		TextView text06 = dialog.findViewById(R.id.text06);
		text06.setText(R.string.barra_m7_16);

		TextView text07 = dialog.findViewById(R.id.text07);
		text07.setText(R.string.man_m7_16);

		TextView text08 = dialog.findViewById(R.id.text08);
		text08.setText(R.string.man_m7_21);

		TextView text09 = dialog.findViewById(R.id.text09);
		text09.setText(R.string.man_m7_5);

		GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
		// Each GIF is read fully into memory from assets and handed to its view. An IOException,
		// such as a missing file, is swallowed and leaves that row without animation while the
		// other rows still load.
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_1.gif"));
			gifImageView01.setBytes(bytes);
			gifImageView01.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_7.gif"));
			gifImageView02.setBytes(bytes);
			gifImageView02.startAnimation();
		} catch (IOException ignored) {

		}
		GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_22.gif"));
			gifImageView03.setBytes(bytes);
			gifImageView03.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_12.gif"));
			gifImageView04.setBytes(bytes);
			gifImageView04.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_5.gif"));
			gifImageView05.setBytes(bytes);
			gifImageView05.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("barra_m7_16.gif"));
			gifImageView06.setBytes(bytes);
			gifImageView06.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_16.gif"));
			gifImageView07.setBytes(bytes);
			gifImageView07.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_21.gif"));
			gifImageView08.setBytes(bytes);
			gifImageView08.startAnimation();
		} catch (IOException ignored) {

		}

		GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("man_m7_5.gif"));
			gifImageView09.setBytes(bytes);
			gifImageView09.startAnimation();
		} catch (IOException ignored) {

		}

		// All nine rows show the same literal 35, set as text rather than computed.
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

		// Shown last, once every row has been filled.
		dialog.show();
	}

}
