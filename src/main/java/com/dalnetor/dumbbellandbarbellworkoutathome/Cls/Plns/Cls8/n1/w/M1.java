/*
 * Passes ClsM the data for exercise z02, 30 seconds on view R.id.ejer1, and hands null, P2 and
 * C8ActN1 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls8.n1 (z02, 30 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer1, 0);
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z15, 30);
        // C8ActN1 names this M1 first in its own chain() call, and this class puts null where the
        // higher-numbered screens put a class.
        chain(null, P2.class, C8ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel1(this);
    }
}
