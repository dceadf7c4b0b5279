/*
 * Passes ClsM the data for exercise z02, 50 seconds on view R.id.ejer1, and hands null, P2 and
 * C7ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls7.n3 (z02, 50 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer1, 0);
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z15, 50);
        // Only the M1 classes put null in the first slot; every higher-numbered M screen and every
        // P screen puts a class there.
        chain(null, P2.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
