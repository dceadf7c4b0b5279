/*
 * Builds the info dialog of training 4 by passing ClsInfo a layout and three parallel arrays of
 * eight entries each: exercise names, GIF files and seconds as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls5.n3.Ent4: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases5Nivel3Entreno4 extends ClsInfo {

    public DialogInfoClases5Nivel3Entreno4(Context context) {
        // Entries match by index and follow C5N3E4's row order; the durations are strings, so a
        // change to a row's seconds has to be copied here too.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z63, R.string.z33, R.string.z38, R.string.z39, R.string.z43, R.string.z49, R.string.z52, R.string.z55},
                new String[]{"z63.gif", "z33.gif", "z38.gif", "z39.gif", "z43.gif", "z49.gif", "z52.gif", "z55.gif"},
                new String[]{"20", "20", "20", "20", "20", "20", "20", "20"});
    }
}
