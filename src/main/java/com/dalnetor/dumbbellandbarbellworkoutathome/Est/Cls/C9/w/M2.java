/*
 * Supplies step 2 of C9 to EstM through data(). exercise() gets est_06 with est_31 fifth and 25
 * last, and chain() names P2, P3 and C9Act, following the pattern of the other M screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C9: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_09, R.id.ejer2, 8);
        exercise(R.string.est_06, R.string.Desc_est_06, "est_06.gif", "tY2H-5ohi9Q", R.string.est_31, 25);
        chain(P2.class, P3.class, C9Act.class);
    }
}
