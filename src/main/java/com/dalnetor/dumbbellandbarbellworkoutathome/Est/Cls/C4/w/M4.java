/*
 * Overrides EstM's data() to supply class 4's fourth stretch, est_48, with image est_clases_04, as
 * C4Act uses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C4: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_04, R.id.ejer4, 8);
        // est_35 is the next row in C4Act, the stretch after this one.
        exercise(R.string.est_48, R.string.Desc_est_48, "est_48.gif", "mAmGvYBPGTQ", R.string.est_35, 25);
        // C4Act, the class overview activity, is the third chain target.
        chain(P4.class, P5.class, C4Act.class);
    }
}
