/*
 * Supplies step 2 of stretch class C8 to EstM through data(). The name, description, gif and
 * string given to exercise() repeat row 2 of C8Act, and the fifth argument, est_17, is row 3's
 * name.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.EstM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * C8: exercise screen 2 of 7; its data from its chain neighbour at the same position.
 */
public class M2 extends EstM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.est_clases_08, R.id.ejer2, 8);
        exercise(R.string.est_16, R.string.Desc_est_16, "est_16.gif", "odv9Dx2dkv0", R.string.est_17, 25);
        // C8Act closes the chain; it is the same overview whose own chain starts at M1.
        chain(P2.class, P3.class, C8Act.class);
    }
}
