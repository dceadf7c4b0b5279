/*
 * Holds the ten exercises of training 20 as three arrays in the same order: names, GIF files and
 * seconds. All three are handed to ClsInfo.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsInfo;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Info dialog of Cls.Plns.Cls6.n3.Ent20: its exercises with GIF and seconds. Generated from the chain data.
 */
public class DialogInfoClases6Nivel3Entreno20 extends ClsInfo {

    /**
     * The Context is the calling step screen, which the info() method of each Ent20 screen passes
     * as this.
     */
    public DialogInfoClases6Nivel3Entreno20(Context context) {
        // Index k mirrors row k+1 of Clase6Nivel3Entreno20; for example, index 8 is z38,
        // "z38.gif", "35". Adding an exercise means growing all three arrays.
        super(context, R.layout.cuadro_dialogo_clases_no_equip,
                new int[]{R.string.z91, R.string.z79, R.string.z74, R.string.z55, R.string.z63, R.string.z49, R.string.z53, R.string.z43, R.string.z38, R.string.z15},
                new String[]{"z91.gif", "z79.gif", "z74.gif", "z55.gif", "z63.gif", "z49.gif", "z53.gif", "z43.gif", "z38.gif", "z15.gif"},
                new String[]{"35", "35", "35", "35", "35", "35", "35", "35", "35", "35"});
    }
}
