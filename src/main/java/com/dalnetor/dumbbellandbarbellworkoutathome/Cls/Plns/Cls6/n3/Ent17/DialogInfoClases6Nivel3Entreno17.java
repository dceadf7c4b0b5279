/*
 * Gives the ClsInfo constructor a layout and three parallel arrays that describe this training's
 * exercises for its info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n3.Ent17: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel3Entreno17 extends ClsInfo {

    public DialogInfoClases6Nivel3Entreno17(Context context) {
        // Index i of each array refers to the same exercise as row i of Clase6Nivel3Entreno17. For
        // example, index 4 holds z38, "z38.gif" and "40". Seconds are strings here, while row()
        // takes an int.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z11, R.string.z15, R.string.z23, R.string.z59, R.string.z38, R.string.z28, R.string.z102, R.string.z37, R.string.z89, R.string.z55},
                new String[]{"z11.gif", "z15.gif", "z23.gif", "z59.gif", "z38.gif", "z28.gif", "z102.gif", "z37.gif", "z89.gif", "z55.gif"},
                new String[]{"40", "40", "40", "40", "40", "40", "40", "40", "40", "40"});
    }
}
