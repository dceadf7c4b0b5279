/*
 * Defines the data for one Cls8 n3 exercise screen. data() passes view id ejer9, z88 with 50, and
 * the chain P9, P15, C8ActN3 to ClsM. info() opens the level's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls8.n3 (z88, 50 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer9, 0);
        // z63 is the fifth argument, and it is the exercise of M15. M15 names P15 as its first
        // chain class, the same P15 that appears as the next class below.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z63, 50);
        // The chain goes from P9 straight to P15, not P10. M7 in Cls9 n2 does the same, going from
        // P7 to P15.
        chain(P9.class, P15.class, C8ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel3(this);
    }
}
