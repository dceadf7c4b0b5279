/*
 * Overrides EstM's data() to supply class 2's sixth stretch, est_66, using view id ejer6 for its
 * slot.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C2: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_02, R.id.ejer6, 8);
        exercise(R.string.est_66, R.string.Desc_est_66, "est_66.gif", "lYd94d2m5gI", R.string.est_39, 25);
        // P15 is the get-ready screen ahead of the last stretch. In class 13, M15 chains back to
        // P15 with no next screen.
        chain(P6.class, P15.class, C2Act.class);
    }
}
