/*
 * Builds the Ent7 info dialog by passing ClsInfo a layout and three parallel ten-entry arrays: the
 * name strings, the GIF file names and the seconds as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls5.n1.Ent7: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases5Nivel1Entreno7 extends ClsInfo {

    public DialogInfoClases5Nivel1Entreno7(Context context) {
        // Entries line up by index and follow C5N1E7's row order. For example, index 5 holds z43,
        // "z43.gif" and "35" in the three arrays.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z11, R.string.z15, R.string.z32, R.string.z38, R.string.z39, R.string.z43, R.string.z49, R.string.z74, R.string.z75, R.string.z99},
                new String[]{"z11.gif", "z15.gif", "z32.gif", "z38.gif", "z39.gif", "z43.gif", "z49.gif", "z74.gif", "z75.gif", "z99.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
