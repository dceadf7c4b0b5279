/*
 * Hands ClsInfo the contents of the Cls13 info dialog. It passes a layout and three parallel
 * arrays with one entry per exercise, in the same order as the rows of Cl13Act and the M1 to M15
 * screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Cls13: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases13NoEquip extends ClsInfo {

    /**
     * Only the context comes from the caller; every info() in Cls13 passes its own screen.
     */
    public DialogInfoClases13NoEquip(Context context) {
        // The arrays line up by index and each holds 15 entries: the name id, the GIF file and the
        // seconds as text. For example, index 0 is z46, "z46.gif" and "40".
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z46, R.string.z41, R.string.z42, R.string.z52, R.string.z53, R.string.z51, R.string.z60, R.string.z61, R.string.z93, R.string.z100, R.string.z101, R.string.z102, R.string.z103, R.string.z104, R.string.z105},
                new String[]{"z46.gif", "z41.gif", "z42.gif", "z52.gif", "z53.gif", "z51.gif", "z60.gif", "z61.gif", "z93.gif", "z100.gif", "z101.gif", "z102.gif", "z103.gif", "z104.gif", "z105.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
