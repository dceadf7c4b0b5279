package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C13: exercise screen 7 of 7; its data from its chain neighbour at the same position.
 */
public class M15 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_13, R.id.ejer7, 8);
        exercise(R.string.est_60, R.string.Desc_est_60, "est_60.gif", "DpvzSmVCPJ4", 0, 25);
        chain(P15.class, null, C13Act.class);
    }
}
