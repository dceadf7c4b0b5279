/*
 * Configures the info dialog for level 1 of routine 4 by handing ClsInfo a layout and three arrays
 * that line up by index, one entry per exercise row of Clase4ActivityNivel_1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogInfoWeider extends ClsInfo {
    public DialogInfoWeider(Context context) {
        super(context, R.layout.cuadro_dialogo_tipo_rutina_weider,
                new int[]{R.string.man_m7_1, R.string.man_m7_4, R.string.barra_m7_12, R.string.barra_m7_9},
                new String[]{"man_m7_1.gif", "man_m7_4.gif", "barra_m7_12.gif", "barra_m7_9.gif"},
                new String[]{"35", "35", "35", "35"});
    }
}
