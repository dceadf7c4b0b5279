/*
 * Supplies step 6 of C8 to EstM through data(). exercise() repeats C8Act's row 6 (est_53) with row
 * 7's est_54 as its fifth argument, and chain() names P15 after P6 because step 7's P screen is
 * numbered 15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C8: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_08, R.id.ejer6, 8);
        exercise(R.string.est_53, R.string.Desc_est_53, "est_53.gif", "ln7hxwKSUqw", R.string.est_54, 25);
        chain(P6.class, P15.class, C8Act.class);
    }
}
