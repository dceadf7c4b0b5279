/*
 * Supplies ClsM with the data of exercise screen 4 of training 4 and the get-ready screens on each
 * side of it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent4 (z39, 20 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer4, 0);
        // z43 follows z39 in C5N3E4, so it is named as the next exercise.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z43, 20);
        // P4 comes before and P5 after; the third class is the overview.
        chain(P4.class, P5.class, C5N3E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno4(this);
    }
}
