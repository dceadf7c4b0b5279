/*
 * Feeds ClsM exercise screen four of Cls1 mode 3, the z08 step, linked to P4 and P5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M3 (z08, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // z09 is row five of C1ActM3, the exercise after z08.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z09, 40);
        // C1ActM3 is the home, passed last after the two neighbours.
        chain(P4.class, P5.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
