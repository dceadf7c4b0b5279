/*
 * Supplies C11's last get-ready screen through EstP's data() hook, using est_46 from C11Act's
 * seventh row and R.id.ejer7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstP;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C11: get-ready screen 7 of 7; its data from its chain neighbour at the same position.
 */
public class P15 extends EstP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_12, R.id.ejer7, 8);
        // The fifth argument, est_45, is the sixth row's name, because C11Act has no eighth row.
        // This screen also passes 30 where C11's M screens pass 25.
        exercise(R.string.est_46, R.string.Desc_est_46, "est_46.gif", "yuGOh58qSu0", R.string.est_45, 30);
        // M6 lists this class second in its own chain call, and this class lists M6 first.
        chain(M6.class, M15.class, C11Act.class);
    }
}
