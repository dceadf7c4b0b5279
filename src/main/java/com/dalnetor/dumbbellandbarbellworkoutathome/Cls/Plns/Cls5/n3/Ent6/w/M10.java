/*
 * Sets up the 45-second exercise screen between get-ready screens P10 and P11, with C5N3E6 as home
 * and the training's info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls5.n3.Ent6 (z38, 45 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 0);
        // The fifth argument z22 is the exercise that M11 shows, and M11 follows P11. This slot on
        // an exercise screen names the upcoming exercise, just as M11 names z73 for P12.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z22, 45);
        chain(P10.class, P11.class, C5N3E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno6(this);
    }
}
