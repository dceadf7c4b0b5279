/*
 * Gives ClsP the get-ready data for Ent17's sixth exercise, z28, placed between M5 and M6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls6.n1.Ent17 (z28, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 11);
        // z38 is row five, the exercise of M5 just before; M6 puts z102, the next row, in this
        // slot instead.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z38, 40);
        // Previous, next, then the training class: the same argument order every step screen shown
        // uses.
        chain(M5.class, M6.class, Clase6Nivel1Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno17(this);
    }
}
