/*
 * Fixed data for the M step numbered 15, the last exercise of training Ent18, passed through
 * overrides of ClsM's data and info methods.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n1.Ent18 (z79, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // 0 stands in the fifth slot, where M14 passes z79 for the exercise after it, so no string
        // resource is given here.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 0, 35);
        // P15 takes the first slot and the second is null, the mirror of Ent2's M1, which has null
        // first and its P2 second.
        chain(P15.class, null, Clase6Nivel1Entreno18.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno18(this);
    }
}
