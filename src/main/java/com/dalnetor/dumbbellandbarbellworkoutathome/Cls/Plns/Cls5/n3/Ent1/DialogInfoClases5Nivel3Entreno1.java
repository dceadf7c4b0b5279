/*
 * Builds and immediately shows a title-less dialog with a transparent window background that lists
 * the fifteen exercises of one workout. Each row gets a label string, an animated GIF read from
 * the app assets and a fixed seconds value. All the work happens inside the constructor, so
 * creating an instance is the whole call, and nothing is kept afterwards. Row n always uses the
 * views textNN, gifNN and secsNN, so the label key, asset name and view ids must stay in step by
 * index.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1;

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

public class DialogInfoClases5Nivel3Entreno1 {
	/**
	 * The context must be able to host a dialog window, as an activity does when it passes itself,
	 * and it also supplies the assets. After this constructor returns, the dialog stays reachable
	 * only through the close listener that captured it.
	 */
	public DialogInfoClases5Nivel3Entreno1(Context context) {

	final Dialog dialog = new Dialog(context);

		// On Android the window feature must be requested before setContentView, or the call
		// throws; keep this order if the setup is rearranged.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// The transparent drawable removes the default dialog frame so the layout's own background
		// shape is what the user sees.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Every id looked up below is searched in this layout; an id the layout lacks returns null
		// and the following call on it throws.
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		// Closing only dismisses; the caller's paused state is left as it was.
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// set the custom dialog components - texts and image
		TextView text01 = (TextView) dialog.findViewById(R.id.text01);
		// Each label uses the same key as the GIF asset of its row (z11 goes with z11.gif), so
		// replacing an exercise means changing the string id and the asset name together.
		text01.setText(R.string.z11);

		TextView text02 = (TextView) dialog.findViewById(R.id.text02);
		text02.setText(R.string.z15);

		TextView text03 = (TextView) dialog.findViewById(R.id.text03);
		text03.setText(R.string.z78);

		TextView text04 = (TextView) dialog.findViewById(R.id.text04);
		text04.setText(R.string.z01);

		TextView text05 = (TextView) dialog.findViewById(R.id.text05);
		text05.setText(R.string.z38);

		TextView text06 = (TextView) dialog.findViewById(R.id.text06);
		text06.setText(R.string.z73);

		TextView text07 = (TextView) dialog.findViewById(R.id.text07);
		text07.setText(R.string.z102);

		TextView text08 = (TextView) dialog.findViewById(R.id.text08);
		text08.setText(R.string.z37);

		TextView text09 = (TextView) dialog.findViewById(R.id.text09);
		text09.setText(R.string.z32);

		TextView text10 = (TextView) dialog.findViewById(R.id.text10);
		text10.setText(R.string.z64);

		TextView text11 = (TextView) dialog.findViewById(R.id.text11);
		text11.setText(R.string.z33);

		TextView text12 = (TextView) dialog.findViewById(R.id.text12);
		text12.setText(R.string.z55);

		TextView text13 = (TextView) dialog.findViewById(R.id.text13);
		text13.setText(R.string.z49);

		TextView text14 = (TextView) dialog.findViewById(R.id.text14);
		text14.setText(R.string.z43);

		TextView text15 = (TextView) dialog.findViewById(R.id.text15);
		text15.setText(R.string.z75);

		GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
		try {
			// The whole GIF file is read into a byte array before it reaches the view. An
			// IOException, such as a missing asset, is caught and ignored, so that row is left
			// without an image while the other rows and the dialog still build.
			byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
			gifView01.setBytes(bytes01);
			gifView01.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
		try {
			byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
			gifView02.setBytes(bytes02);
			gifView02.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
		try {
			byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
			gifView03.setBytes(bytes03);
			gifView03.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
		try {
			byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
			gifView04.setBytes(bytes04);
			gifView04.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
		try {
			byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
			gifView05.setBytes(bytes05);
			gifView05.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
		try {
			byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
			gifView06.setBytes(bytes06);
			gifView06.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
		try {
			// Asset names must match the files in the assets folder exactly, including case, or
			// the catch below silently leaves this row empty.
			byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
			gifView07.setBytes(bytes07);
			gifView07.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
		try {
			byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
			gifView08.setBytes(bytes08);
			gifView08.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);
		try {
			byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
			gifView09.setBytes(bytes09);
			gifView09.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
		try {
			byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
			gifView10.setBytes(bytes10);
			gifView10.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);
		try {
			byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
			gifView11.setBytes(bytes11);
			gifView11.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);
		try {
			byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
			gifView12.setBytes(bytes12);
			gifView12.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);
		try {
			byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
			gifView13.setBytes(bytes13);
			gifView13.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);
		try {
			byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
			gifView14.setBytes(bytes14);
			gifView14.startAnimation();
		} catch (IOException ex) {}

		GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);
		try {
			byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
			gifView15.setBytes(bytes15);
			gifView15.startAnimation();
		} catch (IOException ex) {}
		// Every row gets the literal text 45; the value is not taken from any timer or duration
		// elsewhere, so changing a step's length does not update it.
		TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
		secs01.setText("45");
		TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
		secs02.setText("45");
		TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
		secs03.setText("45");
		TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
		secs04.setText("45");
		TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
		secs05.setText("45");
		TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
		secs06.setText("45");
		TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
		secs07.setText("45");
		TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
		secs08.setText("45");
		TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
		secs09.setText("45");
		TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
		secs10.setText("45");
		TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
		secs11.setText("45");
		TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
		secs12.setText("45");
		TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
		secs13.setText("45");
		TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
		secs14.setText("45");
		TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
		secs15.setText("45");

		// The dialog is shown only after every text, image and seconds field has been filled, so
		// it never appears half built.
		dialog.show();

	}
}
