/*
 * Supplies step 4 of level-1 training 9 of plan 6 to ClsM: fixed resources and linked classes go
 * in through data(), and info() builds the training's dialog with this screen as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n1.Ent9 (z01, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 11);
        // The step runs for 35 seconds, the same value as the other level-1 steps shown. z38
        // travels with z01 as the second name resource.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z38, 35);
        // P4 and P5 carry this step's own number and the next one. Clase6Nivel1Entreno9 always
        // closes the chain call.
        chain(P4.class, P5.class, Clase6Nivel1Entreno9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno9(this);
    }
}
