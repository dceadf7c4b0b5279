package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C6: get-ready screen 4 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class P4 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_06, R.id.ejer4, 8);
        exercise(R.string.est_18, R.string.Desc_est_18, "est_18.gif", "pkzm1ktbjrc", R.string.est_17, 30);
        chain(M3.class, M4.class, C6Act.class);
    }
}
