/*
 * Fills the ClsP hooks with literals for z07, the M1/M2 pair and home C1ActM5, and info() creates
 * a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Cls1.M5 (z07, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer2, 0);
        // The fifth slot holds z01, the first row of C1ActM5 and the exercise before z07. M2 also
        // passes z07 first.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z01, 40);
        chain(M1.class, M2.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
