/*
 * Fills the ClsM hooks with literals for z43, the P10/P11 pair and home C1ActM5, and info()
 * creates a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M5 (z43, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // z44 is row 11 of C1ActM5, right after z43 in row 10, which matches this class's number
        // 10 and R.id.ejer10.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z44, 40);
        chain(P10.class, P11.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
