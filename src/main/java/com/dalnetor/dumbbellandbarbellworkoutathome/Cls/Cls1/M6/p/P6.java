/*
 * Fills the ClsP hooks with literals for z34, the M5/M6 pair and home C1ActM6, and info() creates
 * a DC1ActM6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Cls1.M6 (z34, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        // z22, row 5 of C1ActM6, comes before z34 in row 6 and is the exercise P5 shows.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z22, 40);
        chain(M5.class, M6.class, C1ActM6.class);
    }

    /**
     * The DC1ActM6 reference is dropped, so whatever it does with this screen happens while it is
     * constructed.
     */
    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
