/*
 * Builds and shows a modal dialog that lists fifteen exercises. Each row pairs a name string, an
 * animated GIF read from the app's assets and a fixed label of 45 seconds. All the work happens in
 * the constructor: it inflates the layout, wires the close icon and fills the name rows. It then
 * loads each GIF by reading the whole asset file into a byte array and handing it to the GIF view,
 * and finally shows the dialog. In each row the same token names both the string resource and the
 * asset file, so row order in the name list and in the GIF list must match.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5;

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
 * Holds no fields; constructing it is the whole effect, so callers such as the exercise screen
 * discard the instance right after creating it.
 */
public class DialogInfoClases6Nivel3Entreno5 {

    /**
     * The context must be able to host a dialog window, such as an activity, and it also supplies
     * the AssetManager the GIF rows read from.
     */
    public DialogInfoClases6Nivel3Entreno5(Context context) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own edges show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout containing the ids text01 to text15,
        // gif01 to gif15, secs01 to secs15 and buttonCerrar. A missing id yields null, and the
        // chained call on it throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The dialog is a final local so that the anonymous listener below can reach the dialog it
        // closes.
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //Train Name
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

        // gif
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into memory, gives the bytes to the view and starts
        // the animation. An IOException, such as a missing file, is swallowed, so that row shows
        // no animation while the remaining rows still load and the dialog still opens.
        try {
            // Asset z11.gif matches row 1, the same token as the R.string.z11 name set on text01.
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView1.setBytes(byteArray);
            gifImageView1.startAnimation();
        } catch (IOException ex) {
        }

        // Row 2 uses z15; as in every row, the asset name equals the string resource name used for
        // the matching text view.
        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView2.setBytes(byteArray);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView3.setBytes(byteArray);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView4.setBytes(byteArray);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView5.setBytes(byteArray);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView6.setBytes(byteArray);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        // Row 7 uses z102, the only three-digit token in the list; the asset name must still
        // mirror the string name exactly.
        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView7.setBytes(byteArray);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView8.setBytes(byteArray);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView9.setBytes(byteArray);
            gifImageView9.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(byteArray);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        // Row 11 uses z33, paired with text11 above.
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView11.setBytes(byteArray);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView12.setBytes(byteArray);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView13.setBytes(byteArray);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView14.setBytes(byteArray);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }

        // The fifteenth and last row pairs z75 with text15 and secs15.
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte byteArray[]=IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView15.setBytes(byteArray);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // seconds per exercise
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

        // Shown only after every row is filled, so the list never appears half populated. The
        // 45-second labels set just above are display text only and drive no timer in this class.
        dialog.show();
    }
}
