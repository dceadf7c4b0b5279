/*
 * Fills the ClsP hooks with literals for z53, the M14/M15 pair and home C1ActM5, and info()
 * creates a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls1.M5 (z53, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer15, 0);
        // z52 is the exercise M14 passes first, and M14 names z53 next. These are the last two
        // rows of C1ActM5.
        exercise(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", R.string.z52, 40);
        chain(M14.class, M15.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
