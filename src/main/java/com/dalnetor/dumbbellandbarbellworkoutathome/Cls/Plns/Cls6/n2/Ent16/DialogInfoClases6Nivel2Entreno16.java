/*
 * Builds and immediately shows a modal dialog that lists fifteen exercises, filling each row with
 * a name string, an animated GIF read from the app's assets and a fixed seconds label of "40".
 * Everything happens inside the constructor, so creating an instance is the whole effect and the
 * object keeps no state of its own. The rows are filled in three passes: names, then GIFs, then
 * seconds. Row N uses the views whose ids end in N. A GIF that cannot be read is skipped silently,
 * so that row just shows no animation while the rest of the dialog still appears.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16;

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

public class DialogInfoClases6Nivel2Entreno16 {

    /**
     * Callers only need to construct the object, passing a Context that can host a dialog (an
     * Activity); the instance itself is discarded.
     */
    public DialogInfoClases6Nivel2Entreno16(Context context) {

        // Declared final so the anonymous close listener below can capture it and dismiss this
        // same dialog.
        final Dialog dialogO = new Dialog(context);

        // The no-title feature has to be requested before setContentView; the platform rejects
        // feature requests once content has been added.
        dialogO.requestWindowFeature(Window.FEATURE_NO_TITLE); //se quita el titulo
        dialogO.setCancelable(true);//permitir cerra en cuadro de dialogo en boton back
        // Replaces the default dialog frame with a transparent one, so only the background drawn
        // by the layout itself is visible.
        dialogO.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //permitir ver las aristas

        // The layout must be set before any findViewById call, because lookups are made against
        // this content and would return null before it exists.
        dialogO.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialogO.findViewById(R.id.buttonCerrar);

        // The close button only dismisses the dialog. Nothing else is reset, so any state the
        // caller changed before opening it (such as a paused timer) stays as the caller left it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogO.dismiss();
            }
        });

        ((TextView) dialogO.findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView) dialogO.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialogO.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) dialogO.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) dialogO.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) dialogO.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) dialogO.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) dialogO.findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView) dialogO.findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView) dialogO.findViewById(R.id.text10)).setText(R.string.z64);
        ((TextView) dialogO.findViewById(R.id.text11)).setText(R.string.z33);
        ((TextView) dialogO.findViewById(R.id.text12)).setText(R.string.z55);
        ((TextView) dialogO.findViewById(R.id.text13)).setText(R.string.z49);
        ((TextView) dialogO.findViewById(R.id.text14)).setText(R.string.z43);
        ((TextView) dialogO.findViewById(R.id.text15)).setText(R.string.z75);

        // Each GIF view takes the asset whose base name matches the string used for the same row
        // above (text01 uses z11 and gif01 uses z11.gif), so a row's name and animation stay
        // paired. IOUtils.toByteArray reads the whole file into memory before it is handed to the
        // view.
        GifImageView gifImageViewFile01 = (GifImageView)dialogO.findViewById(R.id.gif01);
        // If the asset is missing or unreadable, the IOException is caught and ignored. setBytes
        // and startAnimation are then skipped, leaving that view empty.
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            // The bytes must be set before startAnimation, since the view can only animate frames
            // it has already been given.
            gifImageViewFile01.setBytes(bytes);
            gifImageViewFile01.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile02 = (GifImageView)dialogO.findViewById(R.id.gif02);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageViewFile02.setBytes(bytes);
            gifImageViewFile02.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile03 = (GifImageView)dialogO.findViewById(R.id.gif03);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageViewFile03.setBytes(bytes);
            gifImageViewFile03.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile04 = (GifImageView)dialogO.findViewById(R.id.gif04);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageViewFile04.setBytes(bytes);
            gifImageViewFile04.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile05 = (GifImageView)dialogO.findViewById(R.id.gif05);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageViewFile05.setBytes(bytes);
            gifImageViewFile05.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile06 = (GifImageView)dialogO.findViewById(R.id.gif06);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageViewFile06.setBytes(bytes);
            gifImageViewFile06.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile07 = (GifImageView)dialogO.findViewById(R.id.gif07);
        // The asset names follow the row order of this particular list, not any numeric order, so
        // reordering rows means moving the text, GIF and seconds lines together.
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageViewFile07.setBytes(bytes);
            gifImageViewFile07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageViewFile08 = (GifImageView)dialogO.findViewById(R.id.gif08);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageViewFile08.setBytes(bytes);
            gifImageViewFile08.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile09 = (GifImageView)dialogO.findViewById(R.id.gif09);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageViewFile09.setBytes(bytes);
            gifImageViewFile09.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile10 = (GifImageView)dialogO.findViewById(R.id.gif10);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageViewFile10.setBytes(bytes);
            gifImageViewFile10.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile11 = (GifImageView)dialogO.findViewById(R.id.gif11);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageViewFile11.setBytes(bytes);
            gifImageViewFile11.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile12 = (GifImageView)dialogO.findViewById(R.id.gif12);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageViewFile12.setBytes(bytes);
            gifImageViewFile12.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile13 = (GifImageView)dialogO.findViewById(R.id.gif13);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageViewFile13.setBytes(bytes);
            gifImageViewFile13.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile14 = (GifImageView)dialogO.findViewById(R.id.gif14);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageViewFile14.setBytes(bytes);
            gifImageViewFile14.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageViewFile15 = (GifImageView)dialogO.findViewById(R.id.gif15);
        try { byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageViewFile15.setBytes(bytes);
            gifImageViewFile15.startAnimation();
        } catch (IOException ex) {}

        ((TextView) dialogO.findViewById(R.id.secs01)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs02)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs03)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs04)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs05)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs06)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs07)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs08)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs09)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs10)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs11)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs12)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs13)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs14)).setText("40");
        ((TextView) dialogO.findViewById(R.id.secs15)).setText("40");

        // Shown only after every row is populated, so the dialog appears complete. Because
        // setCancelable(true) was set, the back key dismisses it just as the close button does.
        dialogO.show();
    }
}
