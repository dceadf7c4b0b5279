/*
 * Overrides EstM's data() to give class 12's sixth stretch, est_54, its layout, view id ejer6 and
 * surrounding screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C12: exercise screen 6 of 7; its data from its chain neighbour at the same position.
 */
public class M6 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_11, R.id.ejer6, 8);
        // est_60 names the stretch after this one. The final stretch of a class passes 0 here and
        // gives null as its next chain step.
        exercise(R.string.est_54, R.string.Desc_est_54, "est_54.gif", "Xwr91DKy9-k", R.string.est_60, 25);
        // P6 comes before and P15 after. Class 13's M15 chains back to P15, so P15 leads into the
        // last stretch.
        chain(P6.class, P15.class, C12Act.class);
    }
}
