/*
 * Feeds ClsM exercise screen eight of Cls1 mode 3, the z13 step, with DC1ActM3 for info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls1.M3 (z13, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z14 is row nine of C1ActM3, after z13 at row eight.
        exercise(R.string.z13, R.string.Desc_z13, "z13.gif", "GdptS7IsEnQ", R.string.z14, 40);
        // P8 precedes and P9 follows.
        chain(P8.class, P9.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
