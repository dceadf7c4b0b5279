/*
 * Overrides EstM's data() to supply class 7's second stretch, est_40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer2, 8);
        // est_50 is what P3 and M3 show next. P3 in turn passes est_40 back as its previous
        // stretch.
        exercise(R.string.est_40, R.string.Desc_est_40, "est_40.gif", "GvLas8jRofU", R.string.est_50, 25);
        // Screens alternate: P2, then this screen, then P3.
        chain(P2.class, P3.class, C7Act.class);
    }
}
