package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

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
 * Info dialog of a chain, after Cls.Cls2.DialogInfoClases2NoEquip and the ClsB DialogInfoWeider:
 * a cancelable, untitled dialog listing the exercises, each row a name (textNN), an animated GIF
 * (gifNN) and a seconds label (secsNN). Rows the layout has beyond the list are hidden. Building
 * it shows it, so callers just use new: a subclass is a constructor passing its data, e.g.
 * super(context, R.layout.cuadro_dialogo_clases_no_equip, new int[]{R.string.z61, ...},
 * new String[]{"z61.gif", ...}, new String[]{"35", ...}).
 */
public class ClsInfo {

    /**
     * @param muscles musculo_1 and musculo_2 strings of cuadro_dialogo_tipo_rutina_weider_dos_musculos (none elsewhere)
     */
    public ClsInfo(Context context, int layout, int[] names, String[] gifs, String[] secs, int... muscles) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        final ImageView allExBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        allExBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (muscles.length == 2) {
            ((TextView) dialog.findViewById(R.id.musculo_1)).setText(muscles[0]);
            ((TextView) dialog.findViewById(R.id.musculo_2)).setText(muscles[1]);
        }
        for (int i = 1; ; i++) {
            String nn = (i < 10 ? "0" : "") + i;
            int textId = context.getResources().getIdentifier("text" + nn, "id", context.getPackageName());
            TextView text = textId != 0 ? (TextView) dialog.findViewById(textId) : null;
            if (text == null) {
                break;
            }
            if (i > names.length) {
                ((View) text.getParent()).setVisibility(View.GONE);
                continue;
            }
            text.setText(names[i - 1]);
            TextView sec = (TextView) dialog.findViewById(context.getResources().getIdentifier("secs" + nn, "id", context.getPackageName()));
            sec.setText(secs[i - 1]);
            GifImageView gifImageView = (GifImageView) dialog.findViewById(context.getResources().getIdentifier("gif" + nn, "id", context.getPackageName()));
            // A missing or unreadable asset leaves that row's GIF blank.
            try {
                InputStream inputStream = context.getAssets().open(gifs[i - 1]);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }
        dialog.show();
    }
}
