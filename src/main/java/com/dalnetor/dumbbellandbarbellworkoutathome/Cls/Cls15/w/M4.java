/*
 * Supplies ClsM with a Cls15 screen: layout, image, view id ejer4, the z39 exercise at 40 seconds
 * and the P4/P5 chain, plus an info() hook for the Cls15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls15 (z39, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer4, 0);
        // z39 (row 4) passes z43 from row 5, which P5 then uses as its first text while giving z39
        // back as its fifth.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z43, 40);
        chain(P4.class, P5.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
