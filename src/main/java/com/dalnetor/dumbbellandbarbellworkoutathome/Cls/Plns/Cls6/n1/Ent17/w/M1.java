/*
 * Holds the data of Ent17's first exercise step, z11, with z15 next, and opens the Ent17 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n1.Ent17 (z11, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 11);
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        // null as the previous class, because no step comes before the first one, which
        // Clase6Nivel1Entreno17 names as its start; that is also why P2 is the only P class
        // imported.
        chain(null, P2.class, Clase6Nivel1Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno17(this);
    }
}
