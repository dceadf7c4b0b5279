/*
 * Sets up the last Ent11 exercise screen, row 15 of the overview (z38 for 40 seconds), with no
 * screen after it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n3.Ent11 (z38, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // The fifth argument is 0 because no row follows row 15. Other screens pass a string
        // resource here.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 0, 40);
        // null in the second slot ends the sequence. P15 is still named as the screen before.
        chain(P15.class, null, Clase6Nivel3Entreno11.class);
    }

    @Override
    protected void info() {
        // Uses this activity as the Context and keeps no reference.
        new DialogInfoClases6Nivel3Entreno11(this);
    }
}
