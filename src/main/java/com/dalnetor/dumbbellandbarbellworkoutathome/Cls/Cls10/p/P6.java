/*
 * Hands ClsP the settings of step 6 in Cls10's p package, and builds DialogInfoClases10NoEquip
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls10 (z32, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer6, 11);
        // z22 is the fifth row, the one before z32. M6 shows z32 itself but names z34, the row
        // after it.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z22, 40);
        // M5 and M6 are the exercise screens on either side of this step.
        chain(M5.class, M6.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
