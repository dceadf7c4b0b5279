/*
 * Supplies ClsM with the z26 values, the P4/P5 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M4 (z26, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // The z26 title, description and gif name share one suffix. The fifth argument, z27, names
        // the following exercise.
        exercise(R.string.z26, R.string.Desc_z26, "z26.gif", "G0eYxz1su6s", R.string.z27, 40);
        chain(P4.class, P5.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
