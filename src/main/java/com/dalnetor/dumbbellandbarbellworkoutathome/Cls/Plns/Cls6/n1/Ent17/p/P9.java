/*
 * Gives ClsP the get-ready data for z89, row nine of Ent17, between M8 and M9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n1.Ent17 (z89, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        // As on every Ent17 screen shown, the last argument is 11 rather than the 0 of the other
        // trainings.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 11);
        // z37 here is M8's exercise, and M8 names z89 as its next, so both sides of the link
        // agree.
        exercise(R.string.z89, R.string.Desc_z89, "z89.gif", "io7QFa_4zgk", R.string.z37, 40);
        chain(M8.class, M9.class, Clase6Nivel1Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno17(this);
    }
}
