/*
 * Exercise screen for z11, the fourth row of class 6. data() gives ClsM the layout, the class
 * image, R.id.ejer4 and 11, then the exercise with 40 seconds, then P4, P5 and Cl6Act. info()
 * opens the class-6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls6 (z11, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 11);
        // R.string.z15 is the fifth row, the one after z11. P4 passes z08 instead for the same
        // exercise.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        chain(P4.class, P5.class, Cl6Act.class);
    }

    @Override
    protected void info() {
        // Uses the shared class-6 dialog listing all ten exercises.
        new DialogInfoClases6NoEquip(this);
    }
}
