/*
 * Supplies C1's fourth exercise screen through EstM's data() hook. It uses the same layout, the
 * est_clases_01 drawable and R.id.ejer4, as P4 does.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C1: exercise screen 4 of 7; its data from the class overview's list.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_01, R.id.ejer4, 8);
        exercise(R.string.est_19, R.string.Desc_est_19, "est_19.gif", "8iXx4yTqSSU", R.string.est_20, 25);
        // P4 comes first here and lists M4 second in its own chain call, so the pair refer to each
        // other.
        chain(P4.class, P5.class, C1Act.class);
    }
}
