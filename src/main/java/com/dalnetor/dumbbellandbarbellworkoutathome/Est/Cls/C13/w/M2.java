/*
 * Overrides EstM's data() to supply class 13's second stretch, est_13, which is also the second
 * row C13Act lists.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C13: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_13, R.id.ejer2, 8);
        // est_22 is the third row in C13Act, so this argument names the stretch that follows this
        // one.
        exercise(R.string.est_13, R.string.Desc_est_13, "est_13.gif", "7e3JrYVCCVI", R.string.est_22, 25);
        chain(P2.class, P3.class, C13Act.class);
    }
}
