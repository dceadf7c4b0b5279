package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C5: exercise screen 7 of 7; its data from its chain neighbour at the same position.
 */
public class M15 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_05, R.id.ejer7, 8);
        exercise(R.string.est_59, R.string.Desc_est_59, "est_59.gif", "8XToAM3I8YE", 0, 25);
        chain(P15.class, null, C5Act.class);
    }
}
