package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C9: exercise screen 6 of 7; its data the name from its chain, gif and video from the exercise
 * table.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_09, R.id.ejer6, 8);
        exercise(R.string.est_59, R.string.Desc_est_59, "est_59.gif", "8XToAM3I8YE", R.string.est_49, 25);
        chain(P6.class, P15.class, C9Act.class);
    }
}
