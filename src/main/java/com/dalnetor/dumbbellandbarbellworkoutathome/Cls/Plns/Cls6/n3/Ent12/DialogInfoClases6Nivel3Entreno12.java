/*
 * Builds and shows a borderless, cancelable dialog that lists fifteen exercises. Each row has a
 * title string, an animated GIF read from the app's assets and a seconds label. All the work
 * happens in the constructor, in this order: inflate the layout, wire the close icon, fill the
 * fifteen text rows, load each GIF, set the seconds labels, then call show. The caller only
 * constructs it with a Context that can host a dialog and open assets; no reference is kept and
 * nothing is returned.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12;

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
 * Has no fields and no methods besides the constructor. Creating an instance is what shows the
 * dialog, so callers can discard the object.
 */
public class DialogInfoClases6Nivel3Entreno12
{

	public DialogInfoClases6Nivel3Entreno12(Context c)
	{

		// Declared final so the close listener below can capture it and dismiss this same
		// instance.
		final Dialog dialog = new Dialog(c);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the back key dismiss the dialog, in addition to the close icon.
		dialog.setCancelable(true);
		// A transparent window background lets only the layout's own drawing show, instead of the
		// default dialog frame behind it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		// The layout must contain this id. Otherwise findViewById returns null and the listener
		// call below throws.
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

		buttonCerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z11);
		((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
		((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
		((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z01);
		((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);
		((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z73);
		((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z102);
		((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z37);
		((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z32);
		((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z64);
		((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z33);
		((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z55);
		((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z49);
		((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z43);
		((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z75);

		// Rows pair by index: each textNN set above and the gifNN loaded here use the same
		// exercise name. For example, text07 shows z102 and gif07 plays z102.gif. Keep both lists
		// in step when reordering or replacing exercises.
		GifImageView g01 = (GifImageView) dialog.findViewById(R.id.gif01);

		// A missing or unreadable asset throws IOException, which is swallowed. That row then
		// keeps an empty GIF view, and the rest of the dialog still builds and shows.
		try
		{
			// IOUtils.toByteArray reads the whole asset into memory. The view is handed the raw
			// bytes and decodes and animates them itself.
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z11.gif"));
			g01.setBytes(bytes01);
			g01.startAnimation();
		}
		catch(IOException e)
		{ }

		// Each GIF has its own try block, so one failing asset does not stop the later rows from
		// loading.
		GifImageView g02 = (GifImageView) dialog.findViewById(R.id.gif02);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
			g02.setBytes(bytes01);
			g02.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g03 = (GifImageView) dialog.findViewById(R.id.gif03);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
			g03.setBytes(bytes01);
			g03.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g04 = (GifImageView) dialog.findViewById(R.id.gif04);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
			g04.setBytes(bytes01);
			g04.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g05 = (GifImageView) dialog.findViewById(R.id.gif05);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z38.gif"));
			g05.setBytes(bytes01);
			g05.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g06 = (GifImageView) dialog.findViewById(R.id.gif06);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z73.gif"));
			g06.setBytes(bytes01);
			g06.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g07 = (GifImageView) dialog.findViewById(R.id.gif07);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z102.gif"));
			g07.setBytes(bytes01);
			g07.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g08 = (GifImageView) dialog.findViewById(R.id.gif08);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z37.gif"));
			g08.setBytes(bytes01);
			g08.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g09 = (GifImageView) dialog.findViewById(R.id.gif09);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z32.gif"));
			g09.setBytes(bytes01);
			g09.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g10 = (GifImageView) dialog.findViewById(R.id.gif10);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z64.gif"));
			g10.setBytes(bytes01);
			g10.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g11 = (GifImageView) dialog.findViewById(R.id.gif11);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z33.gif"));
			g11.setBytes(bytes01);
			g11.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g12 = (GifImageView) dialog.findViewById(R.id.gif12);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z55.gif"));
			g12.setBytes(bytes01);
			g12.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g13 = (GifImageView) dialog.findViewById(R.id.gif13);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z49.gif"));
			g13.setBytes(bytes01);
			g13.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g14 = (GifImageView) dialog.findViewById(R.id.gif14);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z43.gif"));
			g14.setBytes(bytes01);
			g14.startAnimation();
		}
		catch(IOException e)
		{ }

		GifImageView g15 = (GifImageView) dialog.findViewById(R.id.gif15);

		try
		{
			byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z75.gif"));
			g15.setBytes(bytes01);
			g15.startAnimation();
		}
		catch(IOException e)
		{ }

		((TextView) dialog.findViewById(R.id.secs01)).setText("45");
		((TextView) dialog.findViewById(R.id.secs02)).setText("45");
		((TextView) dialog.findViewById(R.id.secs03)).setText("45");
		((TextView) dialog.findViewById(R.id.secs04)).setText("45");
		((TextView) dialog.findViewById(R.id.secs05)).setText("45");
		((TextView) dialog.findViewById(R.id.secs06)).setText("45");
		((TextView) dialog.findViewById(R.id.secs07)).setText("45");
		((TextView) dialog.findViewById(R.id.secs08)).setText("45");
		((TextView) dialog.findViewById(R.id.secs09)).setText("45");
		((TextView) dialog.findViewById(R.id.secs10)).setText("45");
		((TextView) dialog.findViewById(R.id.secs11)).setText("45");
		((TextView) dialog.findViewById(R.id.secs12)).setText("45");
		((TextView) dialog.findViewById(R.id.secs13)).setText("45");
		((TextView) dialog.findViewById(R.id.secs14)).setText("45");
		((TextView) dialog.findViewById(R.id.secs15)).setText("45");

		// Every secsNN label above is the literal text 45, not a string resource, and nothing in
		// this class counts it down. show comes last, so the dialog appears only once every view
		// is filled.
		dialog.show();
	}
}
