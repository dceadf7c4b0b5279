/*
 * Sets up a Cls16 screen on ClsM: data() supplies layout, image, view id ejer2, the z79 exercise
 * with 40 seconds and the P2/P3 chain, while info() shows the Cls16 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls16 (z79, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer2, 11);
        // z79 is row 2 of Cl16Act and z74 row 3; P2 comes first in this chain and second in M1's.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z74, 40);
        chain(P2.class, P3.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
