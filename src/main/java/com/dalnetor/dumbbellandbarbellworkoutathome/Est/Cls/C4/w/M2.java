/*
 * Overrides EstM's data() to supply class 4's second stretch, est_71, the second row of C4Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C4: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_04, R.id.ejer2, 8);
        // est_52 is C4Act's third row, so this argument looks one row ahead. The final stretch of
        // a class passes 0 instead.
        exercise(R.string.est_71, R.string.Desc_est_71, "est_71.gif", "iGh0VLj7-vk", R.string.est_52, 25);
        chain(P2.class, P3.class, C4Act.class);
    }
}
