/*
 * Builds the Ent19 exercise list dialog by handing ClsInfo a layout and three parallel arrays:
 * name strings, GIF file names, and seconds as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n2.Ent19: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel2Entreno19 extends ClsInfo {

    public DialogInfoClases6Nivel2Entreno19(Context context) {
        // Each array holds 15 entries in the overview's row order, so index 2 and index 14 both
        // give z38, z38.gif and "35". Adding an exercise means extending all three arrays at the
        // same index.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z63, R.string.z33, R.string.z38, R.string.z39, R.string.z43, R.string.z49, R.string.z52, R.string.z55, R.string.z64, R.string.z65, R.string.z74, R.string.z78, R.string.z83, R.string.z32, R.string.z38},
                new String[]{"z63.gif", "z33.gif", "z38.gif", "z39.gif", "z43.gif", "z49.gif", "z52.gif", "z55.gif", "z64.gif", "z65.gif", "z74.gif", "z78.gif", "z83.gif", "z32.gif", "z38.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
