/*
 * Overrides EstM's data() to supply class 3's fifth stretch, est_47.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C3: exercise screen 5 of 7; its data from its chain neighbour at the same position.
 */
public class M5 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_03, R.id.ejer5, 8);
        // est_58 is the sixth row in C3Act.
        exercise(R.string.est_47, R.string.Desc_est_47, "est_47.gif", "6yqLkZbxQzc", R.string.est_58, 25);
        // P6 follows. Its own chain lists M5 before M6, so these screens refer to each other, and
        // renaming either one affects both.
        chain(P5.class, P6.class, C3Act.class);
    }
}
