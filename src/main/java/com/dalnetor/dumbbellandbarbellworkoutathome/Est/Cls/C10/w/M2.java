/*
 * Supplies C10's second stretch screen through EstM's data() hook. It copies row 2 of C10Act: the
 * same name, description, gif, string and trailing 25.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C10: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_10, R.id.ejer2, 8);
        // The fifth argument, est_37, is the name on C10Act's third row.
        exercise(R.string.est_05, R.string.Desc_est_05, "est_05.gif", "ovXTARl9d9w", R.string.est_37, 25);
        chain(P2.class, P3.class, C10Act.class);
    }
}
