/*
 * Builds the Cls4 info dialog by handing ClsInfo a dialog layout and three parallel arrays:
 * titles, GIF names and seconds as text. The arrays hold one entry per Cl4Act row, in the same
 * order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls4: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases4NoEquip extends ClsInfo {

    public DialogInfoClases4NoEquip(Context context) {
        // All three arrays hold fifteen entries and must stay index-aligned when a row is added or
        // moved. Each seconds entry is the string "40", matching the int 40 in Cl4Act.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z03, R.string.z28, R.string.z37, R.string.z39, R.string.z43, R.string.z49, R.string.z44, R.string.z62, R.string.z70, R.string.z78, R.string.z88, R.string.z93, R.string.z95, R.string.z76, R.string.z77},
                new String[]{"z03.gif", "z28.gif", "z37.gif", "z39.gif", "z43.gif", "z49.gif", "z44.gif", "z62.gif", "z70.gif", "z78.gif", "z88.gif", "z93.gif", "z94.gif", "z76.gif", "z77.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
