/*
 * Fills the ClsM hooks with literals: data() passes the screen resources, the z36 entries and the
 * P10/P11 pair with home C1ActM4, and info() creates a DC1ActM4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M4 (z36, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // As in M12 and M14, the fifth argument names the following exercise. It is written as a
        // literal, so z36 can be followed by z39.
        exercise(R.string.z36, R.string.Desc_z36, "z36.gif", "eeswH9_hBGk", R.string.z39, 40);
        chain(P10.class, P11.class, C1ActM4.class);
    }

    @Override
    protected void info() {
        new DC1ActM4(this);
    }
}
