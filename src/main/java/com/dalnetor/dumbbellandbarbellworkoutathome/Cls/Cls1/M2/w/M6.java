/*
 * Feeds ClsM exercise screen six of Cls1 mode 2, the z100 step, with its chain and info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls1.M2 (z100, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z101, row seven of C1ActM2, is the exercise after z100, and the key passed matches that
        // row's.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z101, 40);
        // P6 comes before and P7 after, with C1ActM2 as the home.
        chain(P6.class, P7.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
