/*
 * Feeds ClsM exercise screen ten of Cls1 mode 3, the z15 step, with DC1ActM3 as its info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M3 (z15, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // z76 is row eleven of C1ActM3. The list jumps from z15 to z76 here, so the next name is
        // not the next z number.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z76, 40);
        // P10 precedes, P11 follows, and C1ActM3 is the home.
        chain(P10.class, P11.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
