/*
 * Fills the ClsP hooks with literals for z32, the M5/M6 pair and home C1ActM5, and info() creates
 * a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls1.M5 (z32, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z22 is row 5 of C1ActM5, the one before z32 in row 6. M6 passes z32 with z83 as its
        // following title.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z22, 40);
        chain(M5.class, M6.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
