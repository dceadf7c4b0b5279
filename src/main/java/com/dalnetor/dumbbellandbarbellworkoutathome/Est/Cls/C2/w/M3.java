/*
 * Overrides EstM's data() to supply class 2's third stretch, est_38, placed between get-ready
 * screens P3 and P4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C2: exercise screen 3 of 7; its data from its chain neighbour at the same position.
 */
public class M3 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_02, R.id.ejer3, 8);
        // est_40 names the following stretch and is the one M4 shows, so changes here and in M4
        // must stay in step.
        exercise(R.string.est_38, R.string.Desc_est_38, "est_38.gif", "3HSs4HsqyOk", R.string.est_40, 25);
        chain(P3.class, P4.class, C2Act.class);
    }
}
