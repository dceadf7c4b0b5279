/*
 * Sets up step 8 of Cls21 for exercise z20 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls21 (z20, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer8, 0);
        // z24 follows z20 in the Cl21Act rows, so the fifth argument skips z21 to z23 while the
        // step numbers stay consecutive.
        exercise(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", R.string.z24, 50);
        chain(P8.class, P9.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
