/*
 * Sets up step 2 of Cls20 for exercise z05 through the inherited setters, and info() opens the
 * Cls20 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls20 (z05, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer2 carries the step number 2, matching P2 and P3 below. The clases_20 image is
        // shared by every Cls20 screen shown.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer2, 0);
        exercise(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", R.string.z06, 40);
        chain(P2.class, P3.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
