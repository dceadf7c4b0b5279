/*
 * Fills the ClsM hooks with literals for z101, the P14/P15 pair and home C1ActM6, and info()
 * creates a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M6 (z101, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // z105 is the last row of C1ActM6, after z101 in row 14. The gif name "z101.gif" uses the
        // same suffix as the string ids.
        exercise(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", R.string.z105, 40);
        chain(P14.class, P15.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
