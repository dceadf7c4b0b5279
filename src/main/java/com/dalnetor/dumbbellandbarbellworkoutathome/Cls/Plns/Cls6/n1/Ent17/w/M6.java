/*
 * Gives ClsM the data of Ent17's sixth step, z28, reached from P6 and followed by P7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls6.n1.Ent17 (z28, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 11);
        // z102, row seven, is named next; P6 carries the same z28 exercise but puts z38, the row
        // before, in this slot.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z102, 40);
        chain(P6.class, P7.class, Clase6Nivel1Entreno17.class);
    }

    @Override
    protected void info() {
        // Each info() call builds a new dialog, and it is not kept.
        new DialogInfoClases6Nivel1Entreno17(this);
    }
}
