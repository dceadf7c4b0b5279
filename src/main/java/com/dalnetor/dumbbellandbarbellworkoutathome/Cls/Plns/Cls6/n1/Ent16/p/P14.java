/*
 * Gives ClsP the get-ready data for z43, the step between M13 and M14 of Ent16; both M13 and M14
 * chain to this class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls6.n1.Ent16 (z43, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer14, 0);
        // z49 in the fifth slot is M13's exercise, the one before, while M14 puts z75, the row
        // after z43, in that slot.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 40);
        chain(M13.class, M14.class, Clase6Nivel1Entreno16.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno16(this);
    }
}
