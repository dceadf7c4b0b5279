/*
 * Passes ClsM the data for exercise z63, 50 seconds on view R.id.ejer10, and hands P10, P11 and
 * C7ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls7.n3 (z63, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // R.string.z45, the fifth argument, is the exercise id that M11 passes first to its own
        // exercise() call.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z45, 50);
        chain(P10.class, P11.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
