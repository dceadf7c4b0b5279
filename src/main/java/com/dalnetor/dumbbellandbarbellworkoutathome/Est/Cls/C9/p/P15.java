/*
 * Supplies the seventh step of stretch class C9 to EstP through data(). screen() gets R.id.ejer7,
 * exercise() gets est_49, which is the name C9's M6 passes fifth, and chain() names M6, M15 and
 * C9Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C9: get-ready screen 7 of 7; its data from its chain neighbour at the same position.
 */
public class P15 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_09, R.id.ejer7, 8);
        // The last argument is 30, as in C9's P6, where each M screen passes 25; the fifth
        // argument, est_59, is the exercise that C9's P6 and M6 give.
        exercise(R.string.est_49, R.string.Desc_est_49, "est_49.gif", "4G_cnf3oEUk", R.string.est_59, 30);
        chain(M6.class, M15.class, C9Act.class);
    }
}
