/*
 * Supplies step 5 of stretch class C7 to EstM through data(). Its exercise is est_30, and the name
 * passed fifth, est_51, is the exercise that C7's M6 gives.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C7: exercise screen 5 of 7; its data from its chain neighbour at the same position.
 */
public class M5 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_07, R.id.ejer5, 8);
        exercise(R.string.est_30, R.string.Desc_est_30, "est_30.gif", "O9AK6EPr034", R.string.est_51, 25);
        // Position 5 sits between P5 and P6, just as C7's M6 sits between P6 and P15.
        chain(P5.class, P6.class, C7Act.class);
    }
}
