/*
 * Supplies ClsM with the z24 values, the P2/P3 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls1.M4 (z24, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer2 and the P2/P3 pair both follow this class's number 2. A copy made for another
        // step needs all three changed together.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        exercise(R.string.z24, R.string.Desc_z24, "z24.gif", "Dimhm8K_8T0", R.string.z25, 40);
        chain(P2.class, P3.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
