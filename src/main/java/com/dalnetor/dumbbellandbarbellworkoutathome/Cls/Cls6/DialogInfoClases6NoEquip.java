/*
 * Builds the class-6 info dialog by passing ClsInfo a layout and three parallel arrays of ten
 * entries each: exercise names, GIF file names and seconds written as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls6: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6NoEquip extends ClsInfo {

    /**
     * The arrays follow the row order of Cl6Act, from z02 through z34. Lengths must stay equal,
     * because position i in each array refers to the same exercise.
     */
    public DialogInfoClases6NoEquip(Context context) {
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z02, R.string.z03, R.string.z08, R.string.z11, R.string.z15, R.string.z18, R.string.z22, R.string.z23, R.string.z28, R.string.z34},
                new String[]{"z02.gif", "z03.gif", "z08.gif", "z11.gif", "z15.gif", "z18.gif", "z22.gif", "z23.gif", "z28.gif", "z34.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
