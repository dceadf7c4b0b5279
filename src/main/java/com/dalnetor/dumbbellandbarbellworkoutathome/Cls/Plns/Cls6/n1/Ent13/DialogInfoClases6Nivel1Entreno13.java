/*
 * Builds the Ent13 info dialog by passing ClsInfo a layout id and three eight-entry arrays:
 * exercise name ids, GIF file names and numbers written as strings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n1.Ent13: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel1Entreno13 extends ClsInfo {

    public DialogInfoClases6Nivel1Entreno13(Context context) {
        // The arrays are parallel, each index holding z15, z15.gif and "20". The "20" is the same
        // count that M15 passes to exercise(), so an edit at one index belongs in all three
        // arrays.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z15, R.string.z15, R.string.z15, R.string.z15, R.string.z15, R.string.z15, R.string.z15, R.string.z15},
                new String[]{"z15.gif", "z15.gif", "z15.gif", "z15.gif", "z15.gif", "z15.gif", "z15.gif", "z15.gif"},
                new String[]{"20", "20", "20", "20", "20", "20", "20", "20"});
    }
}
