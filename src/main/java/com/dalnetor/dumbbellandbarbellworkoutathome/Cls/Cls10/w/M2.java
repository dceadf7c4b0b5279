/*
 * Supplies ClsM with step 2 of Cls10, showing z07 for 40 seconds, and builds the Cls10 info dialog
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls10 (z07, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // The 11 matches every other Cls10 screen shown, and ejer2 matches the class number.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer2, 11);
        // z15 is the third row of Cl10Act, the one after z07.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z15, 40);
        chain(P2.class, P3.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
