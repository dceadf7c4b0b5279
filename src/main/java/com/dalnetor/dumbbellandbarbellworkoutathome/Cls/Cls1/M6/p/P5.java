/*
 * Fills the ClsP hooks with literals for z22, the M4/M5 pair and home C1ActM6, and info() creates
 * a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Cls1.M6 (z22, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer5, 0);
        // z15 is what M4 passes first, and M4 names z22 as its following title, matching rows 4
        // and 5 of C1ActM6.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z15, 40);
        chain(M4.class, M5.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
