/*
 * Passes ClsM the data for exercise z39, 50 seconds on view R.id.ejer13, and hands P13, P14 and
 * C7ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls7.n3 (z39, 50 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer13, 0);
        // R.string.z75 in the fifth slot is the exercise M14 passes first, and P14, second in
        // chain() here, comes first in M14's chain().
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z75, 50);
        chain(P13.class, P14.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
