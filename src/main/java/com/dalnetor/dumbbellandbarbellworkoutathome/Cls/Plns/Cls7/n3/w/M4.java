/*
 * Passes ClsM the data for exercise z44, 50 seconds on view R.id.ejer4, and hands P4, P5 and
 * C7ActN3 to chain(); P4 passes the same view id, GIF name and text key.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls7.n3 (z44, 50 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer4, 0);
        // R.string.z23 here is the exercise M5 passes first, and M5's chain() starts with P5, the
        // second class given below.
        exercise(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", R.string.z23, 50);
        chain(P4.class, P5.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
