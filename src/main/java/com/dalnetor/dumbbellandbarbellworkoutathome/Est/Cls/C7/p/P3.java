package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: get-ready screen 3 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class P3 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer3, 8);
        exercise(R.string.est_50, R.string.Desc_est_50, "est_50.gif", "DtLXSt0iyjA", R.string.est_40, 30);
        chain(M2.class, M3.class, C7Act.class);
    }
}
