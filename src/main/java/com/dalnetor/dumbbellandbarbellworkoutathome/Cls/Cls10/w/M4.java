/*
 * Supplies ClsM with step 4 of Cls10, showing z19 for 40 seconds, and builds the Cls10 info dialog
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls10 (z19, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer4, 11);
        // z22 is the fifth row of Cl10Act. P6 names that same z22 as the exercise before z32.
        exercise(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", R.string.z22, 40);
        chain(P4.class, P5.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
