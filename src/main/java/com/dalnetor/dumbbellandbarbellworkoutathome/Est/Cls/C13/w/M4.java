/*
 * Overrides EstM's data() to supply class 13's fourth stretch, est_24, matching the fourth row in
 * C13Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C13: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_13, R.id.ejer4, 8);
        exercise(R.string.est_24, R.string.Desc_est_24, "est_24.gif", "lVppBtRRcnA", R.string.est_25, 25);
        // P4 comes before and P5 after. Screens alternate with get-ready screens, as C3's P6
        // shows: its chain is M5, then M6.
        chain(P4.class, P5.class, C13Act.class);
    }
}
