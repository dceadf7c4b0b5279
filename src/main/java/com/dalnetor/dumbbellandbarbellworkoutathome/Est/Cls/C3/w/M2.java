/*
 * Overrides EstM's data() to supply class 3's second stretch, est_14, the second row of C3Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C3: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_03, R.id.ejer2, 8);
        // est_26 is C3Act's third row. Get-ready screens pass the previous stretch here instead,
        // as C3's P6 passes est_47, and they pass 30 instead of 25.
        exercise(R.string.est_14, R.string.Desc_est_14, "est_14.gif", "xW8eKwn_tbY", R.string.est_26, 25);
        chain(P2.class, P3.class, C3Act.class);
    }
}
