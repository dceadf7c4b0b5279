/*
 * Supplies a Cls9 n2 exercise screen's data. data() passes view id ejer7, z78 with 30, and the
 * chain P7, P15, C9ActN2 to ClsM. info() opens the level 2 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls9.n2 (z78, 30 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer7, 0);
        // z93 in the fifth slot is the last row of C9ActN2 and the exercise of P15 at this level.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z93, 30);
        // The chain goes from P7 directly to P15, not P8. P15's chain lists this M7 first and M15
        // second.
        chain(P7.class, P15.class, C9ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel2(this);
    }
}
