/*
 * Passes ClsM the data for exercise z23, 30 seconds on view R.id.ejer5, and hands P5, P6 and
 * C8ActN1 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls8.n1 (z23, 30 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer5, 0);
        // The exercise, GIF name and text key repeat C8ActN1's fifth row, and the fifth argument,
        // R.string.z38, is its sixth row.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z38, 30);
        chain(P5.class, P6.class, C8ActN1.class);
    }

    @Override
    protected void info() {
        // The dialog takes this activity as its Context.
        new DialogInfoClases8Nivel1(this);
    }
}
