/*
 * Supplies C11's sixth stretch screen through EstM's data() hook, using C11Act's sixth row
 * (est_45) and R.id.ejer6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C11: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_12, R.id.ejer6, 8);
        // est_46, passed fifth, is the seventh row and the stretch that P15 shows.
        exercise(R.string.est_45, R.string.Desc_est_45, "est_45.gif", "THWOmmaZbug", R.string.est_46, 25);
        // P15, named second here, lists this class first in its own chain call, so the two refer
        // to each other.
        chain(P6.class, P15.class, C11Act.class);
    }
}
