/*
 * Configures the final exercise screen of training 10, z37 for 20 seconds on the tabata layout,
 * reached from P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n1.Ent10 (z37, 20 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer8, 0);
        // The next-exercise argument is 0 instead of a string id because no exercise follows z37.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 0, 20);
        // Null as the second argument ends the sequence, unlike M1, M3 and M6, which pass a
        // get-ready class there.
        chain(P15.class, null, Clase6Nivel1Entreno10.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno10(this);
    }
}
