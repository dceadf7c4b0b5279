/*
 * Supplies C10's sixth stretch screen through EstM's data() hook, using C10Act's sixth row
 * (est_75) and R.id.ejer6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C10: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_10, R.id.ejer6, 8);
        // est_76, named fifth, is the last of C10Act's seven rows.
        exercise(R.string.est_75, R.string.Desc_est_75, "est_75.gif", "NUz54yGW9to", R.string.est_76, 25);
        // The chain pairs P6 with P15, the same pair that C1's and C11's M6 use.
        chain(P6.class, P15.class, C10Act.class);
    }
}
