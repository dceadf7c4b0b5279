/*
 * Fills the ClsM hooks with literals for z03, the P2/P3 pair and home C1ActM6, and info() creates
 * a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls1.M6 (z03, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        // z08 follows z03, as in rows 2 and 3 of C1ActM6. R.id.ejer2 and P2/P3 match this class's
        // number.
        exercise(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", R.string.z08, 40);
        chain(P2.class, P3.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
