/*
 * Passes ClsInfo a dialog layout plus three arrays for Cls1 mode 3: exercise names, GIF files and
 * seconds as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls1.M3: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DC1ActM3 extends ClsInfo {

    /**
     * The shown screens of this mode create one of these from info(), with themselves as the
     * Context.
     */
    public DC1ActM3(Context context) {
        // The arrays line up by index with the fifteen rows of C1ActM3; for example, index 3 is
        // z08, z08.gif and "40". Adding an exercise means extending all three arrays at the same
        // position.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z04, R.string.z05, R.string.z06, R.string.z08, R.string.z09, R.string.z10, R.string.z12, R.string.z13, R.string.z14, R.string.z15, R.string.z76, R.string.z77, R.string.z78, R.string.z79, R.string.z45},
                new String[]{"z04.gif", "z05.gif", "z06.gif", "z08.gif", "z09.gif", "z10.gif", "z12.gif", "z13.gif", "z14.gif", "z15.gif", "z76.gif", "z77.gif", "z78.gif", "z79.gif", "z45.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
