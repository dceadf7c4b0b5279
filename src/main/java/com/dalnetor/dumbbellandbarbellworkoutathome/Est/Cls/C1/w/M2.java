/*
 * Supplies C1's second exercise screen through EstM's data() hook. M1 hands chain null as its
 * first class; this screen hands it P2, followed by P3 and C1Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C1: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_01, R.id.ejer2, 8);
        // The stretch shown here, est_11, is the one M1 names in its fifth argument.
        exercise(R.string.est_11, R.string.Desc_est_11, "est_11.gif", "ervY4lkMtCk", R.string.est_22, 25);
        chain(P2.class, P3.class, C1Act.class);
    }
}
