/*
 * Sets up step 4 of Cls21 for exercise z12 on the ClsM base, and info() opens the Cls21 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls21 (z12, 50 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer4, 0);
        // The title z12 matches P4, which names z10 as its other exercise. Here the other exercise
        // is z13, the fifth Cl21Act row.
        exercise(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", R.string.z13, 50);
        chain(P4.class, P5.class, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
