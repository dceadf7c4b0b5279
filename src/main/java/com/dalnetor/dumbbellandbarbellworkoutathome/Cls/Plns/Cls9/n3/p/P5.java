/*
 * Gives ClsP one Cls9 n3 screen's data. data() passes view id ejer5, z23 with 20, and the chain
 * M4, M5, C9ActN3. info() opens the level 3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls9.n3 (z23, 20 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer5, 0);
        // z44, the fourth row, precedes z23 in C9ActN3. P4 takes z44 as its own exercise.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z44, 20);
        // M4 is shared with P4's chain, where it is second. Each neighbouring pair of P screens
        // overlaps by one M class in this way.
        chain(M4.class, M5.class, C9ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel3(this);
    }
}
