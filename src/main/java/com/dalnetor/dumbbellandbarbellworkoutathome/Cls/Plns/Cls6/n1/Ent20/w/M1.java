/*
 * Fixed data for the first exercise step of training 20, the M1 named by Clase6Nivel1Entreno20,
 * given through ClsM's data and info overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n1.Ent20 (z91, 35 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 11);
        // z79, the second row of the training list, is named as the exercise after z91.
        exercise(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", R.string.z79, 35);
        // null takes the first slot, where M2 passes P2; P2 goes second here.
        chain(null, P2.class, Clase6Nivel1Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno20(this);
    }
}
