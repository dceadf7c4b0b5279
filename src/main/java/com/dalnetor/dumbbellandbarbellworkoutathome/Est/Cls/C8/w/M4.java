/*
 * Supplies step 4 of C8 to EstM through data(). exercise() repeats C8Act's row 4 (est_18), and its
 * fifth argument is row 5's name, est_52.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C8: exercise screen 4 of 7; its data from its chain neighbour at the same position.
 */
public class M4 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_08, R.id.ejer4, 8);
        // Rows and screens match only while each M screen keeps C8Act's order; moving a row there
        // means changing this argument and the neighbouring screen's exercise as well.
        exercise(R.string.est_18, R.string.Desc_est_18, "est_18.gif", "pkzm1ktbjrc", R.string.est_52, 25);
        chain(P4.class, P5.class, C8Act.class);
    }
}
