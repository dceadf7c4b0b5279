/*
 * Supplies C1's sixth exercise screen through EstM's data() hook, with R.id.ejer6, the layout and
 * the est_clases_01 drawable shared by C1's other screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C1: exercise screen 6 of 7; its data from the class overview's list.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_01, R.id.ejer6, 8);
        exercise(R.string.est_32, R.string.Desc_est_32, "est_32.gif", "jNmo8GlcSVI", R.string.est_26, 25);
        // The chain goes from P6 straight to P15, the same pair that C10's and C11's M6 pass.
        chain(P6.class, P15.class, C1Act.class);
    }
}
