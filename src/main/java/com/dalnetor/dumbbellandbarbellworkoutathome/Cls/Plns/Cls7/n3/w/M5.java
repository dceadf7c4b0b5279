/*
 * Passes ClsM the data for exercise z23, 50 seconds on view R.id.ejer5, and hands P5, P6 and
 * C7ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls7.n3 (z23, 50 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer5, 0);
        // The fifth argument, R.string.z38, is the exercise M6 passes first, and P6 also opens
        // M6's chain() call.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z38, 50);
        chain(P5.class, P6.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        // The dialog takes this activity as its Context; nothing stores the object.
        new DialogInfoClases7Nivel3(this);
    }
}
