/*
 * Info dialog for the Entreno_21 routine. Its constructor passes a fixed layout, the routine's
 * exercises and two muscle strings up to ClsInfo, and the Entreno_21 pause and workout screens
 * build one from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogInfoClase9Entreno14 extends ClsInfo {
    public DialogInfoClase9Entreno14(Context context) {
        // The three arrays are parallel, with eight entries each, in the home screen's row order.
        super(context, R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos,
                new int[]{R.string.man_m2_1, R.string.man_m2_2, R.string.barra_m2_10, R.string.barra_m2_17, R.string.man_m9_3, R.string.man_m9_7, R.string.barra_m9_1, R.string.barra_m9_11},
                new String[]{"man_m2_1.gif", "man_m2_2.gif", "barra_m2_10.gif", "barra_m2_17.gif", "man_m9_3.gif", "man_m9_7.gif", "barra_m9_1.gif", "barra_m9_11.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35"}, R.string.musculo_2, R.string.musculo_9);
    }
}
