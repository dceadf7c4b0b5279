/*
 * Supplies C10's fifth stretch screen through EstM's data() hook. It takes est_64, its gif and its
 * string from C10Act's fifth row, and uses R.id.ejer5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C10: exercise screen 5 of 7; its data from its chain neighbour at the same position.
 */
public class M5 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_10, R.id.ejer5, 8);
        // The fifth argument, est_75, is the sixth row's name and the stretch M6 shows. Chain gets
        // the P classes numbered 5 and 6.
        exercise(R.string.est_64, R.string.Desc_est_64, "est_64.gif", "9NIxbrYrH_M", R.string.est_75, 25);
        chain(P5.class, P6.class, C10Act.class);
    }
}
