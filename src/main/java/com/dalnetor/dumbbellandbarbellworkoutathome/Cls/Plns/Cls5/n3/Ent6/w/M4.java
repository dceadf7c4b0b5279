/*
 * Sets up the 45-second exercise screen between get-ready screens P4 and P5, with C5N3E6 as home
 * and the training's info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent6 (z07, 45 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // In M2 and M11 the fifth slot holds the exercise of the following get-ready screen. Here
        // that slot holds z28, and P5 is chained next. The view id ejer4 matches the number in the
        // class name, as it does for M2, M10, M11 and M15.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z28, 45);
        chain(P4.class, P5.class, C5N3E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno6(this);
    }
}
