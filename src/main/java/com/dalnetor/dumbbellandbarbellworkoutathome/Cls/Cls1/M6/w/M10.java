/*
 * Fills the ClsM hooks with literals for z91, the P10/P11 pair and home C1ActM6, and info()
 * creates a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M6 (z91, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // z93 is the exercise M11 passes first. M11 in turn names z56, so these literal titles
        // link rows 10 to 12.
        exercise(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", R.string.z93, 40);
        chain(P10.class, P11.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
