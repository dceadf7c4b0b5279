/*
 * Supplies ClsM with the z29 values, the P6/P7 pair and home C1ActM4, and builds a DC1ActM4 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls1.M4 (z29, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        exercise(R.string.z29, R.string.Desc_z29, "z29.gif", "YQVcMTwQ0Jw", R.string.z30, 40);
        chain(P6.class, P7.class, C1ActM4.class);
    }

    /**
     * The DC1ActM4 object is not stored, so anything it does with this screen happens during its
     * construction.
     */
    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
