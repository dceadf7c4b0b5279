/*
 * Overrides EstM's data() to supply class 7's fourth stretch, est_04, which M3 names as its next
 * stretch.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer4, 8);
        // est_30 names the stretch after this one, in the same way M3 names est_04.
        exercise(R.string.est_04, R.string.Desc_est_04, "est_04.gif", "ydIw8LBEdWA", R.string.est_30, 25);
        // P4 comes before and P5 after.
        chain(P4.class, P5.class, C7Act.class);
    }
}
