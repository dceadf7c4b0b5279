/*
 * Feeds ClsM exercise screen five of Cls1 mode 3, the z09 step, with DC1ActM3 for info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls1.M3 (z09, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer5, 0);
        // z10 is row six of C1ActM3, after z09 at row five.
        exercise(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", R.string.z10, 40);
        // P5 comes before and P6 after.
        chain(P5.class, P6.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
