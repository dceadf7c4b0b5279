/*
 * Overrides EstM's data() to supply class 2's second stretch, est_37, with image est_clases_02 and
 * view id ejer2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C2: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_02, R.id.ejer2, 8);
        // The fifth argument, est_38, is the stretch M3 shows next. Every exercise screen shown
        // passes 25 here.
        exercise(R.string.est_37, R.string.Desc_est_37, "est_37.gif", "LtVAGRJB0F8", R.string.est_38, 25);
        chain(P2.class, P3.class, C2Act.class);
    }
}
