/*
 * Overrides EstP's data() for class 5's get-ready screen before the fifth stretch, est_48. Its
 * chain runs from M4, through this screen, to M5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C5: get-ready screen 5 of 7; its data from its chain neighbour at the same position.
 */
public class P5 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_05, R.id.ejer5, 8);
        // Get-ready screens pass the previous stretch as the fifth argument, here est_16 from M4.
        // They pass 30 where exercise screens pass 25.
        exercise(R.string.est_48, R.string.Desc_est_48, "est_48.gif", "mAmGvYBPGTQ", R.string.est_16, 30);
        chain(M4.class, M5.class, C5Act.class);
    }
}
