/*
 * Fills C1's fourth get-ready screen through EstP's data() hook. Its screen, exercise and chain
 * calls supply the layout, the header drawable, the position view, the stretch and the three
 * classes for chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C1: get-ready screen 4 of 7; its data from the class overview's list.
 */
public class P4 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_01, R.id.ejer4, 8);
        // This screen shows est_19, the same stretch as M4, but it passes est_22 and 30 where M4
        // passes est_20 and 25.
        exercise(R.string.est_19, R.string.Desc_est_19, "est_19.gif", "8iXx4yTqSSU", R.string.est_22, 30);
        // M4 appears second here, and M4's own chain call lists P4 first, so the two classes name
        // each other; renaming either one means editing both.
        chain(M3.class, M4.class, C1Act.class);
    }
}
