/*
 * Configures the first step of training 23: z11 for 35 seconds, with null in place of a previous
 * class and P2 as the next.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n3.Ent23 (z11, 35 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 11);
        // z15 is the overview's second row and the exercise M2 sets.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 35);
        // The null first slot is the reverse of M15 in training 21, which has null in the second
        // slot at the other end of its chain.
        chain(null, P2.class, Clase6Nivel3Entreno23.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno23(this);
    }
}
