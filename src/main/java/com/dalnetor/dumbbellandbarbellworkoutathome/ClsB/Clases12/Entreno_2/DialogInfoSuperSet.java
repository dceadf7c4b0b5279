/*
 * Builds and shows a title-less dialog with a transparent background that lists eight exercises of
 * the superset routine. Each row gets a name, a GIF read from the app's assets and a fixed seconds
 * label. Everything happens in the constructor, so creating an instance shows the dialog at once.
 * The close icon, or a tap outside the box, dismisses it. String resources, asset file names and
 * seconds are matched to rows by their number suffix (01 to 08), so a row must be changed in all
 * three places together.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2;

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

import org.apache.commons.io.IOUtils;

/**
 * Has no fields and no methods besides the constructor; callers such as Pause_10 keep no reference
 * to it, because the dialog and its listeners hold everything they need.
 */
public class DialogInfoSuperSet {
	
	/**
	 * The context must be able to host a dialog window, such as the Activity that Pause_10 passes
	 * in; the same context is used to open the GIF assets.
	 */
	public DialogInfoSuperSet (final Context context){
		
	final Dialog dialog = new Dialog(context);
		
		//Quitar el Titulo
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Permitir cancelar clickeando fuera de la caja de dialogo
		dialog.setCancelable(true);

		//Quitar Color del Fondo
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//Decirle a Android que use nuestra caja de dialogo
		dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_superset);
		// The dialog's views can only be found after setContentView has inflated the layout, which
		// is why every lookup comes after it.
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

		
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only hides this dialog; whatever paused the caller's countdown stays
				// paused.
				dialog.dismiss();
			}
		});

		//Cargar Ejercicios
		TextView text01 = (TextView) dialog.findViewById(R.id.text01);
		// The text resource and the GIF asset of a row share a base name (here man_m2_2 and
		// man_m2_2.gif), which is how the two stay matched.
		text01.setText(R.string.man_m2_2);
		TextView text02 = (TextView) dialog.findViewById(R.id.text02);
		text02.setText(R.string.barra_m2_8);
		TextView text03 = (TextView) dialog.findViewById(R.id.text03);
		text03.setText(R.string.man_m2_9);
		TextView text04 = (TextView) dialog.findViewById(R.id.text04);
		// Rows 3 and 4 both use man_m2_9, and gif03 and gif04 below load the same asset, so these
		// two rows look identical.
		text04.setText(R.string.man_m2_9);
		TextView text05 = (TextView) dialog.findViewById(R.id.text05);
		text05.setText(R.string.barra_m2_15);
		TextView text06 = (TextView) dialog.findViewById(R.id.text06);
		text06.setText(R.string.man_m2_1);
		TextView text07 = (TextView) dialog.findViewById(R.id.text07);
		text07.setText(R.string.man_m2_5);
		TextView text08 = (TextView) dialog.findViewById(R.id.text08);
		text08.setText(R.string.barra_m2_4);

		
		
		//Cargar GIF
		String GifName01 = "man_m2_2.gif";
		// Each GIF block opens the named asset, reads the whole stream into a byte array with
		// IOUtils, hands the bytes to the GifImageView and starts its animation.
		GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
		try {
			// If the asset is missing or cannot be read, the IOException is swallowed, so only
			// this row's GIF stays empty and the rows after it still load.
			InputStream inputStream01 = context.getAssets().open(GifName01);
			byte[] bytes01 = IOUtils.toByteArray(inputStream01);
			gifImageView01.setBytes(bytes01);
			gifImageView01.startAnimation();
		} catch (IOException ex) { 
		}

		String GifName02 = "barra_m2_8.gif";
		GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
		try {
			InputStream inputStream02 = context.getAssets().open(GifName02);
			byte[] bytes02 = IOUtils.toByteArray(inputStream02);
			gifImageView02.setBytes(bytes02);
			gifImageView02.startAnimation();
		} catch (IOException ex) {
		}

		String GifName03 = "man_m2_9.gif";
		GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
		try {
			InputStream inputStream03 = context.getAssets().open(GifName03);
			byte[] bytes03 = IOUtils.toByteArray(inputStream03);
			gifImageView03.setBytes(bytes03);
			gifImageView03.startAnimation();
		} catch (IOException ex) {
		}

		// Same asset as row 3, matching the repeated text above.
		String GifName04 = "man_m2_9.gif";
		GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
		try {
			InputStream inputStream04 = context.getAssets().open(GifName04);
			byte[] bytes04 = IOUtils.toByteArray(inputStream04);
			gifImageView04.setBytes(bytes04);
			gifImageView04.startAnimation();
		} catch (IOException ex) {
		}

		String GifName05 = "barra_m2_15.gif";
		GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
		try {
			InputStream inputStream05 = context.getAssets().open(GifName05);
			byte[] bytes05 = IOUtils.toByteArray(inputStream05);
			gifImageView05.setBytes(bytes05);
			gifImageView05.startAnimation();
		} catch (IOException ex) {
		}

		String GifName06 = "man_m2_1.gif";
		GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
		try {
			InputStream inputStream06 = context.getAssets().open(GifName06);
			byte[] bytes06 = IOUtils.toByteArray(inputStream06);
			gifImageView06.setBytes(bytes06);
			gifImageView06.startAnimation();
		} catch (IOException ex) {
		}

		String GifName07 = "man_m2_5.gif";
		GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
		try {
			InputStream inputStream07 = context.getAssets().open(GifName07);
			byte[] bytes07 = IOUtils.toByteArray(inputStream07);
			gifImageView07.setBytes(bytes07);
			gifImageView07.startAnimation();
		} catch (IOException ex) {
		}

		String GifName08 = "barra_m2_4.gif";
		GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
		try {
			InputStream inputStream08 = context.getAssets().open(GifName08);
			byte[] bytes08 = IOUtils.toByteArray(inputStream08);
			gifImageView08.setBytes(bytes08);
			gifImageView08.startAnimation();
		} catch (IOException ex) {
		}
		//Cargar Segundos
		TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
		// The seconds are fixed text, not derived from any timer; every one of the eight rows
		// shows "35".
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

		
		
		//Mostrar
		dialog.show();
		
	}
}
