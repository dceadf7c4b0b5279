/*
 * Supplies C12's second stretch screen through EstM's data() hook, using C12Act's second row
 * (est_41) and R.id.ejer2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C12: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        // C12's screens use the est_clases_11 drawable, the one C12Act passes, while C11's screens
        // use est_clases_12.
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_11, R.id.ejer2, 8);
        // est_42, the fifth argument, is C12Act's third row and the stretch that M3 shows.
        exercise(R.string.est_41, R.string.Desc_est_41, "est_41.gif", "sp28oU5Iiac", R.string.est_42, 25);
        chain(P2.class, P3.class, C12Act.class);
    }
}
