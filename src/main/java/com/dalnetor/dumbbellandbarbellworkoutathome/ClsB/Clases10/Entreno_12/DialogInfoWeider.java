/*
 * Builds the information dialog of this routine from fixed lists handed to the inherited ClsInfo
 * constructor.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogInfoWeider extends ClsInfo {
    public DialogInfoWeider(Context context) {
        // The three arrays line up by index, giving name, animation file and count as a string.
        // Each has four entries, matching the home screen rows.
        super(context, R.layout.cuadro_dialogo_tipo_rutina_weider,
                new int[]{R.string.man_m1_1, R.string.man_m1_4, R.string.barra_m1_4, R.string.barra_m1_10},
                new String[]{"man_m1_1.gif", "man_m1_4.gif", "barra_m1_4.gif", "barra_m1_10.gif"},
                new String[]{"35", "35", "35", "35"});
    }
}
