/*
 * Sets up step 6 of Cls20 for exercise z10 through the inherited setters, and info() opens the
 * Cls20 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls20 (z10, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer6, 0);
        // z23 follows z10 here even though the z numbers jump. The step order matches the Cl20Act
        // row list, not the z numbering.
        exercise(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", R.string.z23, 40);
        chain(P6.class, P7.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
