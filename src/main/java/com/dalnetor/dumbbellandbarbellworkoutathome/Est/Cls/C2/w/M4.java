/*
 * Overrides EstM's data() to supply class 2's fourth stretch, est_40.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C2: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        // The last argument, 8, is the same in every screen call in these files.
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_02, R.id.ejer4, 8);
        exercise(R.string.est_40, R.string.Desc_est_40, "est_40.gif", "GvLas8jRofU", R.string.est_65, 25);
        // P4 leads in and P5 leads out; the class activity C2Act is the third target.
        chain(P4.class, P5.class, C2Act.class);
    }
}
