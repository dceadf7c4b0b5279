/*
 * Passes ClsInfo a dialog layout and three parallel arrays that describe Cls10's ten exercises in
 * the same order as Cl10Act's rows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls10: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases10NoEquip extends ClsInfo {

    public DialogInfoClases10NoEquip(Context context) {
        // The arrays are matched by index, so adding or moving an exercise means editing all three
        // together. Seconds are kept as strings, "40" for each.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z01, R.string.z07, R.string.z15, R.string.z19, R.string.z22, R.string.z32, R.string.z34, R.string.z41, R.string.z42, R.string.z43},
                new String[]{"z01.gif", "z07.gif", "z15.gif", "z19.gif", "z22.gif", "z32.gif", "z34.gif", "z41.gif", "z42.gif", "z43.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
