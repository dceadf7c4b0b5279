/*
 * Supplies C12's third stretch screen through EstM's data() hook, using C12Act's third row
 * (est_42) and R.id.ejer3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C12: exercise screen 3 of 7; its data from its chain neighbour at the same position.
 */
public class M3 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_11, R.id.ejer3, 8);
        // The fifth argument, est_47, is the fourth row, which M4 shows. Chain names P3 and P4,
        // with C12Act last.
        exercise(R.string.est_42, R.string.Desc_est_42, "est_42.gif", "-5gda_AtYeU", R.string.est_47, 25);
        chain(P3.class, P4.class, C12Act.class);
    }
}
