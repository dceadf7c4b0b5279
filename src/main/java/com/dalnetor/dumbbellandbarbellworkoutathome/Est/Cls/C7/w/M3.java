package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: exercise screen 3 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class M3 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer3, 8);
        exercise(R.string.est_50, R.string.Desc_est_50, "est_50.gif", "DtLXSt0iyjA", R.string.est_04, 25);
        chain(P3.class, P4.class, C7Act.class);
    }
}
