/*
 * Builds the class-7 info dialog by passing ClsInfo a layout and three parallel arrays of ten
 * entries each: exercise names, GIF file names and seconds written as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls7: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases7NoEquip extends ClsInfo {

    /**
     * Entries follow Cl7Act's row order. All three arrays must grow or shrink together, since each
     * index describes one exercise.
     */
    public DialogInfoClases7NoEquip(Context context) {
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z11, R.string.z15, R.string.z17, R.string.z18, R.string.z21, R.string.z23, R.string.z34, R.string.z37, R.string.z40, R.string.z50},
                new String[]{"z11.gif", "z15.gif", "z17.gif", "z18.gif", "z21.gif", "z23.gif", "z34.gif", "z37.gif", "z40.gif", "z50.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
