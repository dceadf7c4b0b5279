/*
 * Overrides EstM's data() to give class 13's sixth stretch, est_49, with the same image,
 * est_clases_13, that C13Act uses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C13: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_13, R.id.ejer6, 8);
        exercise(R.string.est_49, R.string.Desc_est_49, "est_49.gif", "4G_cnf3oEUk", R.string.est_60, 25);
        // P15 follows and leads into M15, the class's final stretch. M15 chains back to P15 and
        // has null after it.
        chain(P6.class, P15.class, C13Act.class);
    }
}
