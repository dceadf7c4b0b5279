/*
 * Builds the Cls14 info dialog by passing ClsInfo a layout and three parallel arrays of eight
 * entries each: exercise text, GIF file name and seconds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls14: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases14NoEquip extends ClsInfo {

    public DialogInfoClases14NoEquip(Context context) {
        // Entry i of each array belongs to the same exercise and mirrors row i of Cl14Act, so
        // adding or removing an exercise changes all three arrays at that index; the seconds are
        // the string "20" here but the int 20 in row().
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z78, R.string.z78, R.string.z78, R.string.z78, R.string.z78, R.string.z78, R.string.z78, R.string.z78},
                new String[]{"z78.gif", "z78.gif", "z78.gif", "z78.gif", "z78.gif", "z78.gif", "z78.gif", "z78.gif"},
                new String[]{"20", "20", "20", "20", "20", "20", "20", "20"});
    }
}
