/*
 * Builds the Ent14 info dialog by handing ClsInfo a layout id and three parallel ten-entry arrays
 * of name ids, GIF names and numbers written as strings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n1.Ent14: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel1Entreno14 extends ClsInfo {

    public DialogInfoClases6Nivel1Entreno14(Context context) {
        // The order and values match the ten Clase6Nivel1Entreno14 rows. The int 35 used there
        // appears here as the string "35", so an edit to one list needs the same edit in the
        // other.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z11, R.string.z15, R.string.z78, R.string.z01, R.string.z38, R.string.z73, R.string.z102, R.string.z37, R.string.z32, R.string.z64},
                new String[]{"z11.gif", "z15.gif", "z78.gif", "z01.gif", "z38.gif", "z73.gif", "z102.gif", "z37.gif", "z32.gif", "z64.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
