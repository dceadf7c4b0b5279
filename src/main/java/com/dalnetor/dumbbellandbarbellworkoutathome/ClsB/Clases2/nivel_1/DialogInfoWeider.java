/*
 * Information dialog for level 1. The constructor hands ClsInfo a layout plus three arrays of four
 * entries each, aligned by index: titles, gif file names and the count 35 written as strings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogInfoWeider extends ClsInfo {
    public DialogInfoWeider(Context context) {
        super(context, R.layout.cuadro_dialogo_tipo_rutina_weider,
                new int[]{R.string.man_m2_1, R.string.man_m2_6, R.string.barra_m2_14, R.string.barra_m2_1},
                new String[]{"man_m2_1.gif", "man_m2_6.gif", "barra_m2_14.gif", "barra_m2_1.gif"},
                new String[]{"35", "35", "35", "35"});
    }
}
