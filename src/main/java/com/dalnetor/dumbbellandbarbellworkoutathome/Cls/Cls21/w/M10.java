/*
 * Sets up step 10 of Cls21 for exercise z25 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls21 (z25, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer10, 0);
        // z26, the eleventh Cl21Act row and the one right after z25, fills the fifth slot. The 50
        // repeats the value of every Cls21 row and step.
        exercise(R.string.z25, R.string.Desc_z25, "z25.gif", "5aByLdI89G0", R.string.z26, 50);
        chain(P10.class, P11.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
