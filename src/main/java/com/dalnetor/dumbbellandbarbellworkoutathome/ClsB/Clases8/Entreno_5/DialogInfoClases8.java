/*
 * Builds the Entreno_5 information dialog by handing ClsInfo a layout and three parallel
 * four-entry arrays.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogInfoClases8 extends ClsInfo {
    public DialogInfoClases8(Context context) {
        // Index i of each array describes the same exercise, so all three arrays must keep equal
        // length and matching order.
        super(context, R.layout.cuadro_dialogo_tipo_rutina_weider,
                new int[]{R.string.man_m9_1, R.string.barra_m9_2, R.string.man_m8_1, R.string.barra_m8_12},
                new String[]{"man_m9_1.gif", "barra_m9_2.gif", "man_m8_1.gif", "barra_m8_12.gif"},
                new String[]{"35", "35", "35", "35"});
    }
}
