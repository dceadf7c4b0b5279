package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C3: exercise screen 6 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_03, R.id.ejer6, 8);
        exercise(R.string.est_58, R.string.Desc_est_58, "est_58.gif", "5zN8G0CuqrY", R.string.est_63, 25);
        chain(P6.class, P15.class, C3Act.class);
    }
}
