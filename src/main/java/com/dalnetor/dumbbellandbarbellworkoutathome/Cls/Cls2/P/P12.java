/*
 * Gives ClsP the data for the Cls2 get-ready screen of z70, the twelfth row of Cl2Act, and builds
 * the Cls2 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Cls2 (z70, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer12, 0);
        // z65 is row 11, the one before z70. Unlike Cls17 and Cls19, the get-ready count here
        // equals the rows' 40.
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", R.string.z65, 40);
        // The chain M11 then M12 lists the exercise screen before this one, then the one of its
        // own number.
        chain(M11.class, M12.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
