/*
 * Supplies step 6 of stretch class C7 to EstM through data(). Its exercise est_51 is the name that
 * C7's M5 passes fifth, and it passes est_05 in the same slot.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer6, 8);
        exercise(R.string.est_51, R.string.Desc_est_51, "est_51.gif", "d5MZ8qV73pU", R.string.est_05, 25);
        // The second class is P15, not P7, because step 7's P screen carries the number 15, as
        // C9's P15 with R.id.ejer7 shows.
        chain(P6.class, P15.class, C7Act.class);
    }
}
