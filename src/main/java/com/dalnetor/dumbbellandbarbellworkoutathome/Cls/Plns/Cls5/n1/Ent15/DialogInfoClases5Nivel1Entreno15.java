/*
 * Builds and shows a no-title dialog that lists fifteen exercise rows. Each row pairs a
 * string-resource title, an animated GIF read from the app's assets and a seconds label. All the
 * work happens inside the constructor: it inflates the layout, wires the close icon to dismiss,
 * fills titles, GIFs and seconds labels in three passes, and shows the dialog last. The caller
 * keeps no reference to the object. The close listener captures the dialog itself, so dismissal
 * works without one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15;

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
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Has no fields and no methods besides the constructor, so creating an instance is the only way to
 * use it, as in new DialogInfoClases5Nivel1Entreno15(activity).
 */
public class DialogInfoClases5Nivel1Entreno15 {
	/**
	 * The context must be able to host a dialog window, such as an Activity. It is also used to
	 * open the GIF assets.
	 */
	public DialogInfoClases5Nivel1Entreno15(final Context context) {
		final Dialog dialog = new Dialog(context);
		// Must come before setContentView, because Android accepts window feature requests only
		// before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the back key dismiss the dialog, in addition to the close icon.
		dialog.setCancelable(true);
		// Replaces the window's default background with a transparent one, so only what the layout
		// draws is visible. requireNonNull throws a NullPointerException if the dialog has no
		// window.
		Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Content must be set before any findViewById call below; otherwise those lookups return
		// null and the setText calls throw.
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
		// Looked up in the dialog's layout, not the activity's, so the click only dismisses this
		// dialog.
		ImageView buttonClose=(ImageView) dialog.findViewById(R.id.buttonCerrar);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Row i of the layout uses textNN, gifNN and secsNN with the same two-digit index. The
		// title resource, asset name and seconds label for each index must stay in step.
		TextView titulo1,titulo2,titulo3,titulo4,titulo5,titulo6,
				titulo7,
                titulo8,
                titulo9,
				titulo10,
				titulo11,
				titulo12,
				titulo13,
				titulo14,
				titulo15;

		// Titles are string resource ids, so the text follows the device locale. Resource z38 is
		// used for both row 3 and row 15.
		titulo1 =dialog.findViewById(R.id.text01);
		titulo1.setText(R.string.z63);

		titulo2 =dialog.findViewById(R.id.text02);
		titulo2.setText(R.string.z33);

		titulo3 =dialog.findViewById(R.id.text03);
		titulo3.setText(R.string.z38);

		titulo4 =dialog.findViewById(R.id.text04);
		titulo4.setText(R.string.z39);

		titulo5 =dialog.findViewById(R.id.text05);
		titulo5.setText(R.string.z43);

		titulo6 =dialog.findViewById(R.id.text06);
		titulo6.setText(R.string.z49);

		titulo7 =dialog.findViewById(R.id.text07);
		titulo7.setText(R.string.z52);

		titulo8 =dialog.findViewById(R.id.text08);
		titulo8.setText(R.string.z55);

		titulo9 =dialog.findViewById(R.id.text09);
		titulo9.setText(R.string.z64);

		titulo10 =dialog.findViewById(R.id.text10);
		titulo10.setText(R.string.z65);

		titulo11 =dialog.findViewById(R.id.text11);
		titulo11.setText(R.string.z74);

		titulo12 =dialog.findViewById(R.id.text12);
		titulo12.setText(R.string.z78);

		titulo13 =dialog.findViewById(R.id.text13);
		titulo13.setText(R.string.z83);

		titulo14 =dialog.findViewById(R.id.text14);
		titulo14.setText(R.string.z32);

		titulo15 =dialog.findViewById(R.id.text15);
		titulo15.setText(R.string.z38);

		// Each GIF shares its base name with the title resource of the same row; for example, row
		// 1 pairs R.string.z63 with z63.gif. The whole file is read into a byte array before it is
		// handed to the view.
		final GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
		// If the asset cannot be opened or read, the IOException is swallowed. That row's view
		// stays without an animation and the remaining rows are still filled.
		try {
			InputStream inputStream = context.getAssets().open("z63.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView1.setBytes(bytes);
			gifImageView1.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
		try {
			InputStream inputStream = context.getAssets().open("z33.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView2.setBytes(bytes);
			gifImageView2.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
		try {
			InputStream inputStream = context.getAssets().open("z38.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView3.setBytes(bytes);
			gifImageView3.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
		try {
			InputStream inputStream = context.getAssets().open("z39.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView4.setBytes(bytes);
			gifImageView4.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
		try {
			InputStream inputStream = context.getAssets().open("z43.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView5.setBytes(bytes);
			gifImageView5.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
		try {
			InputStream inputStream = context.getAssets().open("z49.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView6.setBytes(bytes);
			gifImageView6.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
		try {
			InputStream inputStream = context.getAssets().open("z52.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView7.setBytes(bytes);
			gifImageView7.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
		try {
			InputStream inputStream = context.getAssets().open("z55.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView8.setBytes(bytes);
			gifImageView8.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
		try {
			InputStream inputStream = context.getAssets().open("z64.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView9.setBytes(bytes);
			gifImageView9.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
		try {
			InputStream inputStream = context.getAssets().open("z65.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView10.setBytes(bytes);
			gifImageView10.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
		try {
			InputStream inputStream = context.getAssets().open("z74.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView11.setBytes(bytes);
			gifImageView11.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
		try {
			InputStream inputStream = context.getAssets().open("z78.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView12.setBytes(bytes);
			gifImageView12.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
		try {
			InputStream inputStream = context.getAssets().open("z83.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView13.setBytes(bytes);
			gifImageView13.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
		try {
			InputStream inputStream = context.getAssets().open("z32.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView14.setBytes(bytes);
			gifImageView14.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
		try {
			// Row 15 reads z38.gif again, the same asset as row 3, into its own byte array.
			InputStream inputStream = context.getAssets().open("z38.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView15.setBytes(bytes);
			gifImageView15.startAnimation();
		} catch (IOException ex) {
		}

		// The seconds labels are literal text, not computed from any timer value, and every row
		// shows 35.
		TextView sec1 =dialog.findViewById(R.id.secs01);
		sec1.setText("35");

		TextView sec2 =dialog.findViewById(R.id.secs02);
		sec2.setText("35");

		TextView sec3 =dialog.findViewById(R.id.secs03);
		sec3.setText("35");

		TextView sec4 =dialog.findViewById(R.id.secs04);
		sec4.setText("35");

		TextView sec5 =dialog.findViewById(R.id.secs05);
		sec5.setText("35");

		TextView sec6 =dialog.findViewById(R.id.secs06);
		sec6.setText("35");

		TextView sec7 =dialog.findViewById(R.id.secs07);
		sec7.setText("35");

		TextView sec8 =dialog.findViewById(R.id.secs08);
		sec8.setText("35");

		TextView sec9 =dialog.findViewById(R.id.secs09);
		sec9.setText("35");

		TextView sec10 =dialog.findViewById(R.id.secs10);
		sec10.setText("35");

		TextView sec11 =dialog.findViewById(R.id.secs11);
		sec11.setText("35");

		TextView sec12 =dialog.findViewById(R.id.secs12);
		sec12.setText("35");

		TextView sec13 =dialog.findViewById(R.id.secs13);
		sec13.setText("35");

		TextView sec14 =dialog.findViewById(R.id.secs14);
		sec14.setText("35");

		TextView sec15 =dialog.findViewById(R.id.secs15);
		sec15.setText("35");

		// Shown last, after every title, GIF and seconds label has been set.
		dialog.show();
	}
}
