/*
 * Sets up step 12 of Cls21 for exercise z27 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls21 (z27, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer12, 0);
        // z29 follows z27 here with no z28 between them, just as in the Cl21Act row list that the
        // step order matches.
        exercise(R.string.z27, R.string.Desc_z27, "z27.gif", "kR7dpUDUtXc", R.string.z29, 50);
        chain(P12.class, P13.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
