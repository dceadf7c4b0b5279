/*
 * Supplies step 4 of C9 to EstM through data(). exercise() gets est_64 and passes est_61 fifth,
 * the same string C9's P6 passes in that slot, and chain() names P4, P5 and C9Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C9: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_09, R.id.ejer4, 8);
        exercise(R.string.est_64, R.string.Desc_est_64, "est_64.gif", "9NIxbrYrH_M", R.string.est_61, 25);
        chain(P4.class, P5.class, C9Act.class);
    }
}
