/*
 * Fills the ClsM hooks with literals for z19, the P4/P5 pair and home C1ActM5, and info() creates
 * a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M5 (z19, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // z22 is row 5, after z19 in row 4, and the 40 matches the value that row passes.
        exercise(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", R.string.z22, 40);
        chain(P4.class, P5.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
