/*
 * Feeds ClsM exercise screen four of Cls1 mode 2, the z59 step, with its neighbours and the
 * DC1ActM2 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls1.M2 (z59, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer4, 0);
        // z86 is row five of C1ActM2, the exercise after z59 at row four.
        exercise(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", R.string.z86, 40);
        // The arguments run before, after, home: P4, P5, C1ActM2.
        chain(P4.class, P5.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
