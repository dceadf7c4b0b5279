/*
 * Overrides EstM's data() to give class 3's fourth stretch, est_27, matching C3Act's fourth row
 * with its gif and video id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C3: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_03, R.id.ejer4, 8);
        // est_47 names the fifth row, which is the stretch M5 shows after P5.
        exercise(R.string.est_27, R.string.Desc_est_27, "est_27.gif", "Qb6Ysp9v7Wg", R.string.est_47, 25);
        chain(P4.class, P5.class, C3Act.class);
    }
}
