/*
 * Configures the last Ent6 exercise screen, z102 for 40 seconds. Its data() ends the sequence
 * after P15, and info() opens the Ent6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls5.n2.Ent6 (z102, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // Passes 0 where the other M screens pass the next exercise's string id, because no
        // exercise follows this one.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 0, 40);
        // The second slot is null because nothing comes after this screen. M1 mirrors this with
        // null in the first slot.
        chain(P15.class, null, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
