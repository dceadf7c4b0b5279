/*
 * Builds the class-5 info dialog by passing ClsInfo a layout and three parallel arrays of eight
 * entries each: exercise names, GIF file names and seconds written as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls5: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases5NoEquip extends ClsInfo {

    /**
     * Index i of each array describes the same exercise as the i-th row in Cl5Act. A row added
     * there must be added at the same position in all three arrays.
     */
    public DialogInfoClases5NoEquip(Context context) {
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z61, R.string.z63, R.string.z64, R.string.z73, R.string.z75, R.string.z79, R.string.z83, R.string.z92},
                new String[]{"z61.gif", "z63.gif", "z64.gif", "z73.gif", "z75.gif", "z79.gif", "z83.gif", "z92.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
