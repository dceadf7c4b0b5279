/*
 * Feeds ClsM the first exercise screen of Cls1 mode 3, the entry C1ActM3 passes first to its
 * chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls1.M3 (z04, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer1, 0);
        // z05 is row two of C1ActM3, the exercise after z04.
        exercise(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", R.string.z05, 40);
        // null stands for no earlier screen, since the sequence starts here, and P2 comes next.
        chain(null, P2.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
