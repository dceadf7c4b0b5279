/*
 * Supplies C10's fourth stretch screen through EstM's data() hook. It uses row 4 of C10Act (est_38
 * with its gif and string), plus R.id.ejer4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C10: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_10, R.id.ejer4, 8);
        // est_64, passed fifth, names C10Act's fifth row, which is the stretch M5 shows. Chain
        // gets the P classes numbered 4 and 5, with C10Act last.
        exercise(R.string.est_38, R.string.Desc_est_38, "est_38.gif", "3HSs4HsqyOk", R.string.est_64, 25);
        chain(P4.class, P5.class, C10Act.class);
    }
}
