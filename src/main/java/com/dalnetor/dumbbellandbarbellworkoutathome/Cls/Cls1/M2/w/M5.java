/*
 * Feeds ClsM exercise screen five of Cls1 mode 2, the z86 step, and links info() to DC1ActM2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls1.M2 (z86, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer5, 0);
        // z100, row six of C1ActM2, is named as the next exercise after z86.
        exercise(R.string.z86, R.string.Desc_z86, "z86.gif", "ZcEpO65_OdU", R.string.z100, 40);
        // P5 precedes and P6 follows, and P6's own chain points back here with M5 first.
        chain(P5.class, P6.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
