/*
 * Builds and shows a dialog listing fifteen exercises of this session, all from its constructor.
 * Each row gets a label from a string resource, an animated GIF read from the app's assets and a
 * fixed "40" seconds label. Every GIF asset has the same base name as the string resource of its
 * row, so a label and its animation stay paired by index. Callers only construct the object, and
 * the dialog is shown once every row is filled. An asset that cannot be read leaves only that
 * row's animation empty.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11;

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
 * Holds no fields: all work happens in the constructor, so callers create an instance and drop the
 * reference, and nothing can reach the dialog afterwards.
 */
public class DialogInfoClases5Nivel2Entreno11 {
	
	/**
	 * The context must be able to host a dialog window, as the calling activity does, and it also
	 * supplies the AssetManager the GIFs are read from.
	 */
	public DialogInfoClases5Nivel2Entreno11(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame so only the layout's
        // own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain buttonCerrar, text01–text15, gif01–gif15 and secs01–secs15,
        // because a missing id makes findViewById return null and the call right after it throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only closes the dialog: the calling screen set its own paused state before
        // opening it, and that state stays as it is.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in the same order as the GIF blocks below, so changing which resource a
        // row shows means changing both its text and its GIF asset.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        {
            text01.setText(R.string.z63);
        }

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        {
            text02.setText(R.string.z33);
        }

        // Row 3 uses z38, and row 15 uses z38 again, so both rows show the same label and
        // animation.
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        {
            text03.setText(R.string.z38);
        }

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        {
            text04.setText(R.string.z39);
        }

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        {
            text05.setText(R.string.z43);
        }

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        {
            text06.setText(R.string.z49);
        }

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        {
            text07.setText(R.string.z52);
        }

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        {
            text08.setText(R.string.z55);
        }

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        {
            text09.setText(R.string.z64);
        }

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        {
            text10.setText(R.string.z65);
        }

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        {
            text11.setText(R.string.z74);
        }

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        {
            text12.setText(R.string.z78);
        }

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        {
            text13.setText(R.string.z83);
        }

        // Row 14 uses z32, which comes out of numeric order with the other rows; the order of rows
        // is set only by these calls.
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        {
            text14.setText(R.string.z32);
        }

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        {
            text15.setText(R.string.z38);
        }

        // Each GIF view is handled the same way: the whole asset is read into a byte array, given
        // to GifImageView to decode, and animated at once, before the dialog is even shown.
        com.felipecsl.gifimageview.library.GifImageView gifImageGif01 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif01);
        {
            // AssetManager.open and IOUtils.toByteArray throw IOException when the asset is
            // missing or unreadable, and the catch swallows it, so that row keeps a blank view
            // while later rows are still filled.
            try {
                // The file name must match an entry in the assets folder exactly, including the
                // ".gif" extension, since AssetManager does not search for it.
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
                gifImageGif01.setBytes(bytes);
                gifImageGif01.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif02 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif02);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
                gifImageGif02.setBytes(bytes);
                gifImageGif02.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif03 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif03);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
                gifImageGif03.setBytes(bytes);
                gifImageGif03.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif04 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif04);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
                gifImageGif04.setBytes(bytes);
                gifImageGif04.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif05 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif05);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
                gifImageGif05.setBytes(bytes);
                gifImageGif05.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif06 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif06);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
                gifImageGif06.setBytes(bytes);
                gifImageGif06.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif07 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif07);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
                gifImageGif07.setBytes(bytes);
                gifImageGif07.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif08 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif08);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
                gifImageGif08.setBytes(bytes);
                gifImageGif08.startAnimation();
            } catch (IOException ex) {

            }
        }

        // Row 9's asset z64 is the exercise P10 names as the previous one, and row 10's z65 is the
        // one P10 runs.
        com.felipecsl.gifimageview.library.GifImageView gifImageGif09 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif09);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
                gifImageGif09.setBytes(bytes);
                gifImageGif09.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif10 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif10);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
                gifImageGif10.setBytes(bytes);
                gifImageGif10.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif11 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif11);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
                gifImageGif11.setBytes(bytes);
                gifImageGif11.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif12 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif12);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
                gifImageGif12.setBytes(bytes);
                gifImageGif12.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif13 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif13);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
                gifImageGif13.setBytes(bytes);
                gifImageGif13.startAnimation();
            } catch (IOException ex) {

            }
        }

        com.felipecsl.gifimageview.library.GifImageView gifImageGif14 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif14);
        {
            try {
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
                gifImageGif14.setBytes(bytes);
                gifImageGif14.startAnimation();
            } catch (IOException ex) {

            }
        }

        // Row 15 reads z38.gif again, so the same bytes are loaded and decoded a second time for a
        // separate view.
        com.felipecsl.gifimageview.library.GifImageView gifImageGif15 = (com.felipecsl.gifimageview.library.GifImageView) dialog.findViewById(R.id.gif15);
        {
            try {
                // Every startAnimation here runs before dialog.show(), so all fifteen animations
                // are already playing when the dialog appears.
                byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
                gifImageGif15.setBytes(bytes);
                gifImageGif15.startAnimation();
            } catch (IOException ex) {

            }
        }

		
		 // Every seconds label gets the literal "40" rather than a value from a timer; it agrees
		 // with the 40 seconds P10 parses, but changing that duration does not change these
		 // labels.
		 TextView SecsGif01 = (TextView) dialog.findViewById(R.id.secs01);
        {
        	SecsGif01.setText("40");
        }		
		
		 TextView SecsGif02 = (TextView) dialog.findViewById(R.id.secs02);
        {
        	SecsGif02.setText("40");
        }		
		
		 TextView SecsGif03 = (TextView) dialog.findViewById(R.id.secs03);
        {
        	SecsGif03.setText("40");
        }		
		
		 TextView SecsGif04 = (TextView) dialog.findViewById(R.id.secs04);
        {
        	SecsGif04.setText("40");
        }		
		
		 TextView SecsGif05 = (TextView) dialog.findViewById(R.id.secs05);
        {
        	SecsGif05.setText("40");
        }		
		
		 TextView SecsGif06 = (TextView) dialog.findViewById(R.id.secs06);
        {
        	SecsGif06.setText("40");
        }		
		
		 TextView SecsGif07 = (TextView) dialog.findViewById(R.id.secs07);
        {
        	SecsGif07.setText("40");
        }		
		
		 TextView SecsGif08 = (TextView) dialog.findViewById(R.id.secs08);
        {
        	SecsGif08.setText("40");
        }		
		
		 TextView SecsGif09 = (TextView) dialog.findViewById(R.id.secs09);
        {
        	SecsGif09.setText("40");
        }		
		
		 TextView SecsGif10 = (TextView) dialog.findViewById(R.id.secs10);
        {
        	SecsGif10.setText("40");
        }		
		
		 TextView SecsGif11 = (TextView) dialog.findViewById(R.id.secs11);
        {
        	SecsGif11.setText("40");
        }		
		
		 TextView SecsGif12 = (TextView) dialog.findViewById(R.id.secs12);
        {
        	SecsGif12.setText("40");
        }		
		
		 TextView SecsGif13 = (TextView) dialog.findViewById(R.id.secs13);
        {
        	SecsGif13.setText("40");
        }		
		
		 TextView SecsGif14 = (TextView) dialog.findViewById(R.id.secs14);
        {
        	SecsGif14.setText("40");
        }		
		
		 // The last seconds label closes the row setup; a layout with fewer than fifteen rows
		 // would fail at the first missing id.
		 TextView SecsGif15 = (TextView) dialog.findViewById(R.id.secs15);
        {
        	SecsGif15.setText("40");
        }
		// Shown last, so the dialog appears only after every label, GIF and seconds field has been
		// set.
		dialog.show();
    }	
}
