/*
 * Declares the final exercise step of training Ent7 for the ClsM base, with P15 as its only
 * neighbour class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.DialogInfoClases5Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls5.n1.Ent7 (z99, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 11);
        // This passes 0 where other M screens pass the next row's string, and z99 is the last row
        // of C5N1E7.
        exercise(R.string.z99, R.string.Desc_z99, "z99.gif", "eEH107-AsGI", 0, 35);
        // This is the only screen shown that passes null as the second class. M9 reaches here
        // through P15.
        chain(P15.class, null, C5N1E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno7(this);
    }
}
