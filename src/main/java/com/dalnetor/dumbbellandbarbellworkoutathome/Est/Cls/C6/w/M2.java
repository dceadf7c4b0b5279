/*
 * Overrides EstM's data() to supply class 6's second stretch, est_09, the second row of C6Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C6: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_06, R.id.ejer2, 8);
        // est_17 is C6Act's third row. Get-ready screen P4 names est_17 as the stretch before its
        // own, est_18.
        exercise(R.string.est_09, R.string.Desc_est_09, "est_09.gif", "Kktue1_MVGs", R.string.est_17, 25);
        chain(P2.class, P3.class, C6Act.class);
    }
}
