/*
 * Hands ClsInfo the no-equipment dialog layout and three index-aligned arrays listing training
 * Ent21's seven exercises, in the same order as its overview rows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n2.Ent21: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel2Entreno21 extends ClsInfo {

    public DialogInfoClases6Nivel2Entreno21(Context context) {
        // Durations go in as text, so entry 4 reads z88, z88.gif and "35" across the three arrays.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z55, R.string.z63, R.string.z78, R.string.z84, R.string.z88, R.string.z15, R.string.z39},
                new String[]{"z55.gif", "z63.gif", "z78.gif", "z84.gif", "z88.gif", "z15.gif", "z39.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35"});
    }
}
