/*
 * Feeds ClsM exercise screen fourteen of Cls1 mode 3, the z79 step, followed by P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls1.M3 (z79, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // z45 is row fifteen and the last row of C1ActM3's list, the exercise after z79.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z45, 40);
        // P14 comes before and P15 after, then C1ActM3 as the home.
        chain(P14.class, P15.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
