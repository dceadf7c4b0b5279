/*
 * Overrides EstM's data() to supply class 6's sixth stretch, est_41, with view id ejer6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C6: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_06, R.id.ejer6, 8);
        // est_42 is C6Act's seventh and last row, named here as the stretch that follows.
        exercise(R.string.est_41, R.string.Desc_est_41, "est_41.gif", "sp28oU5Iiac", R.string.est_42, 25);
        // P15 follows; it is the get-ready screen before the last stretch.
        chain(P6.class, P15.class, C6Act.class);
    }
}
