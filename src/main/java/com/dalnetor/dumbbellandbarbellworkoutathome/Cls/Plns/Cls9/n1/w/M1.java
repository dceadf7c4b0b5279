/*
 * Sets up the first exercise screen of Cls9 n1. data() passes view id ejer1, z02 with 25, and a
 * chain with no earlier class. info() opens the level 1 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls9.n1 (z02, 25 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer1, 0);
        // z15 is the second row in C9ActN1, after z02. 25 matches both the level's rows and the
        // info dialog strings.
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z15, 25);
        // null replaces the earlier P class, since C9ActN1 starts its chain at M1.
        chain(null, P2.class, C9ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel1(this);
    }
}
