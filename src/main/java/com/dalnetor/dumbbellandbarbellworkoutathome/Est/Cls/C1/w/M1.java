package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C1: exercise screen 1 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class M1 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_01, R.id.ejer1, 8);
        exercise(R.string.est_10, R.string.Desc_est_10, "est_10.gif", "qov1p-z9yMs", R.string.est_11, 25);
        chain(null, P2.class, C1Act.class);
    }
}
