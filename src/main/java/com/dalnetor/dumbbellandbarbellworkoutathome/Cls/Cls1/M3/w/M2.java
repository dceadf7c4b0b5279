/*
 * Feeds ClsM exercise screen two of Cls1 mode 3, the z05 step, with its chain and the DC1ActM3
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls1.M3 (z05, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        // z06 is row three of C1ActM3, right after z05.
        exercise(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", R.string.z06, 40);
        // P2 leads into this screen and P3 leads on from it.
        chain(P2.class, P3.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
