/*
 * Provides ClsM with the Ent16 step z43, after P14 and before P15, and opens the Ent16 info dialog
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Plns.Cls6.n1.Ent16 (z43, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer14, 0);
        // z75 is the fifteenth and last row of Ent16, so this is the step before the final
        // exercise; P14 carries the same z43 data with z49 in this slot.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z75, 40);
        chain(P14.class, P15.class, Clase6Nivel1Entreno16.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno16(this);
    }
}
