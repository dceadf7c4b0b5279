/*
 * Supplies ClsM with step 14 of Cls1.M7, showing z50, the fourteenth row of C1ActM7, and builds
 * DC1ActM7 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M7 (z50, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // z105 is the fifteenth and last row of C1ActM7, so this step names the final exercise of
        // the list.
        exercise(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", R.string.z105, 40);
        chain(P14.class, P15.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
