/*
 * Passes ClsInfo a dialog layout and three parallel arrays: exercise title ids, GIF file names,
 * and durations as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls1.M1: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DC1ActM1 extends ClsInfo {

    public DC1ActM1(Context context) {
        // Entry i of each array describes the same exercise, in the row order of C1ActM1, so all
        // three arrays must keep fifteen entries in step. Each duration string "40" matches the
        // int 40 of the matching row.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z11, R.string.z15, R.string.z17, R.string.z18, R.string.z21, R.string.z23, R.string.z34, R.string.z37, R.string.z40, R.string.z50, R.string.z80, R.string.z55, R.string.z56, R.string.z59, R.string.z75},
                new String[]{"z11.gif", "z15.gif", "z17.gif", "z18.gif", "z21.gif", "z23.gif", "z34.gif", "z37.gif", "z40.gif", "z50.gif", "z80.gif", "z55.gif", "z56.gif", "z59.gif", "z75.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
