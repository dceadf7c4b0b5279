/*
 * Supplies C12's fourth stretch screen through EstM's data() hook, using C12Act's fourth row
 * (est_47 with its gif and string) and R.id.ejer4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C12: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_11, R.id.ejer4, 8);
        // est_53, passed fifth, is C12Act's fifth row. The trailing 25 matches the value on every
        // C12Act row.
        exercise(R.string.est_47, R.string.Desc_est_47, "est_47.gif", "6yqLkZbxQzc", R.string.est_53, 25);
        chain(P4.class, P5.class, C12Act.class);
    }
}
