package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C3: get-ready screen 6 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class P6 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_03, R.id.ejer6, 8);
        exercise(R.string.est_58, R.string.Desc_est_58, "est_58.gif", "5zN8G0CuqrY", R.string.est_47, 30);
        chain(M5.class, M6.class, C3Act.class);
    }
}
