/*
 * Feeds ClsM exercise screen six of Cls1 mode 3, the z10 step, with DC1ActM3 for info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls1.M3 (z10, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z12 follows z10 at row seven of C1ActM3, and z11 is not in the list.
        exercise(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", R.string.z12, 40);
        // P6 comes before, P7 after, and C1ActM3 is the home.
        chain(P6.class, P7.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
