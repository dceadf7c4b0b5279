/*
 * Sets up step 5 of Cls20 for exercise z09 on the ClsP base, and answers info() with the Cls20
 * info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Cls20 (z09, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer5, 0);
        exercise(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", R.string.z08, 40);
        // M4 comes first and M5 second: one below this step's number, then equal to it. Both would
        // need changing if step 5 moved.
        chain(M4.class, M5.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
