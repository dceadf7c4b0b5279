/*
 * Sets up the ClsP step holding z102 in Ent14, wiring M6 before it and M7 after, and opening the
 * Ent14 dialog when info() runs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls6.n3.Ent14 (z102, 50 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        // The last argument 11 is also passed by P2, P15, M2, M3, M4, M6 and M8 of Ent14.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 11);
        // z73 is row six, directly before z102 in row seven; 50 seconds, like P2 and P15 of this
        // training.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z73, 50);
        chain(M6.class, M7.class, Clase6Nivel3Entreno14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno14(this);
    }
}
