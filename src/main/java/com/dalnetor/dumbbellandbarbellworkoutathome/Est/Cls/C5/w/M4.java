/*
 * Overrides EstM's data() to supply class 5's fourth stretch, est_16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C5: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_05, R.id.ejer4, 8);
        // est_48 is the next row. P5, the next chain step, shows est_48 and passes est_16 back as
        // its previous stretch.
        exercise(R.string.est_16, R.string.Desc_est_16, "est_16.gif", "odv9Dx2dkv0", R.string.est_48, 25);
        chain(P4.class, P5.class, C5Act.class);
    }
}
