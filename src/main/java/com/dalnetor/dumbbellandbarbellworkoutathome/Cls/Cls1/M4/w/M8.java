/*
 * Supplies ClsM with the z31 values, the P8/P9 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls1.M4 (z31, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z35, not z32, follows z31. The neighbour title is a literal, so gaps in the z numbering
        // are expected.
        exercise(R.string.z31, R.string.Desc_z31, "z31.gif", "DXePV3AtvkU", R.string.z35, 40);
        chain(P8.class, P9.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
