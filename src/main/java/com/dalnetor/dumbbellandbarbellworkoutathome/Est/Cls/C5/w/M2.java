/*
 * Overrides EstM's data() to supply class 5's second stretch, est_13, the second row of C5Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C5: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_05, R.id.ejer2, 8);
        // est_15 is C5Act's third row, the stretch after this one.
        exercise(R.string.est_13, R.string.Desc_est_13, "est_13.gif", "7e3JrYVCCVI", R.string.est_15, 25);
        // P2 comes before, P3 after, and C5Act is the class target.
        chain(P2.class, P3.class, C5Act.class);
    }
}
