/*
 * Overrides EstM's data() to supply class 4's sixth stretch, est_36, followed by est_21, the
 * seventh and last row in C4Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C4: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_04, R.id.ejer6, 8);
        exercise(R.string.est_36, R.string.Desc_est_36, "est_36.gif", "MtL6d-DBt28", R.string.est_21, 25);
        // P15 is the next screen; it comes just before the seventh stretch.
        chain(P6.class, P15.class, C4Act.class);
    }
}
