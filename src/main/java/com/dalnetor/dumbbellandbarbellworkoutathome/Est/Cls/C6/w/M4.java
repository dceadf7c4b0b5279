package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C6: exercise screen 4 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_06, R.id.ejer4, 8);
        exercise(R.string.est_18, R.string.Desc_est_18, "est_18.gif", "pkzm1ktbjrc", R.string.est_22, 25);
        chain(P4.class, P5.class, C6Act.class);
    }
}
