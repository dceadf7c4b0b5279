/*
 * Supplies C11's fourth stretch screen through EstM's data() hook, using C11Act's fourth row
 * (est_73) and R.id.ejer4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C11: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_12, R.id.ejer4, 8);
        // est_74, passed fifth, is C11Act's fifth row. Chain names the P classes for positions 4
        // and 5, with C11Act last.
        exercise(R.string.est_73, R.string.Desc_est_73, "est_73.gif", "8tOrR8wvCLw", R.string.est_74, 25);
        chain(P4.class, P5.class, C11Act.class);
    }
}
