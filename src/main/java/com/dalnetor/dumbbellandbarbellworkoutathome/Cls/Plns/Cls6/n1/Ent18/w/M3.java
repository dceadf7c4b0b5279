/*
 * Fixed data for the M step numbered 3 of training Ent18; it overrides ClsM's data and info
 * methods and hands over constants only.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls6.n1.Ent18 (z51, 35 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer3, 0);
        // z12 fills the slot that other M screens use for the following exercise; 35 matches the
        // value M14 and M15 pass.
        exercise(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", R.string.z12, 35);
        // P3 and P4 carry this step's number and the next one; the training class stays third.
        chain(P3.class, P4.class, Clase6Nivel1Entreno18.class);
    }

    @Override
    protected void info() {
        // The dialog gets this screen as its Context and the new object is not kept, so whatever
        // it does must happen in its constructor.
        new DialogInfoClases6Nivel1Entreno18(this);
    }
}
