/*
 * Fixed data for the M step numbered 2 of training 20, passed through ClsM's data and info
 * overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n1.Ent20 (z79, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // ejer2 matches the row of z79; the 11 at the end is the value M1 and P15 of Ent20 also
        // pass.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 11);
        // z74 is row 3, the row after z79; 35 equals that row's value in Clase6Nivel1Entreno20.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z74, 35);
        // P2 and P3 go on either side of this step, and P2 also follows M1, so M1 and M2 share it.
        chain(P2.class, P3.class, Clase6Nivel1Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno20(this);
    }
}
