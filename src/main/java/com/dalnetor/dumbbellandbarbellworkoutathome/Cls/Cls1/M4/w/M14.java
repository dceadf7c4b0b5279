/*
 * Supplies ClsM with the z47 values, the P14/P15 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M4 (z47, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // z70 is the exercise M15 passes. M15 puts 0 and null in its next slots, so z70 ends this
        // sequence.
        exercise(R.string.z47, R.string.Desc_z47, "z47.gif", "D7rwphgy1kY", R.string.z70, 40);
        chain(P14.class, P15.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
