/*
 * Supplies the ClsM base with the fourteenth exercise step of class 9. data() gives its screen,
 * exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls9 (z39, 45 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer14, 0);
        // z45, passed as the following exercise, is the last row of Cl9Act. P14 showed z39 just
        // before this step.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z45, 45);
        // P14 precedes this step, matching P14's own chain, and P15 follows.
        chain(P14.class, P15.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
