package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C9: get-ready screen 6 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class P6 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_09, R.id.ejer6, 8);
        exercise(R.string.est_59, R.string.Desc_est_59, "est_59.gif", "8XToAM3I8YE", R.string.est_61, 30);
        chain(M5.class, M6.class, C9Act.class);
    }
}
