/*
 * Gives the ClsInfo constructor fixed data for level 1 of plan 7: a dialog layout and three arrays
 * that describe the same 15 exercises.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls7.n1: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases7Nivel1 extends ClsInfo {

    public DialogInfoClases7Nivel1(Context context) {
        // The three arrays list z02 through z49 in one order with 15 entries each. Index 11, for
        // example, pairs R.string.z55, "z55.gif" and "35". Adding or moving an exercise in one
        // array needs the same change at that index in the other two. The seconds match the 35 of
        // the level 1 exercise screens, not the 65 of the get-ready screens.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z02, R.string.z15, R.string.z52, R.string.z44, R.string.z23, R.string.z38, R.string.z78, R.string.z93, R.string.z88, R.string.z63, R.string.z45, R.string.z55, R.string.z39, R.string.z75, R.string.z49},
                new String[]{"z02.gif", "z15.gif", "z52.gif", "z44.gif", "z23.gif", "z38.gif", "z78.gif", "z93.gif", "z88.gif", "z63.gif", "z45.gif", "z55.gif", "z39.gif", "z75.gif", "z49.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
