/*
 * Fills the ClsP hooks with literals for z42, the M8/M9 pair and home C1ActM5, and info() creates
 * a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Cls1.M5 (z42, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer9, 0);
        // z41 is what M8 passes first, and M8 names z42 next, so the two files describe the same
        // step from both sides.
        exercise(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", R.string.z41, 40);
        chain(M8.class, M9.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
