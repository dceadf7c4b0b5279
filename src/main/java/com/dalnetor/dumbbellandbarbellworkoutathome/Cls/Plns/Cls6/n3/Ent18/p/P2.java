/*
 * Provides one ClsP screen with fixed data in data() and builds the dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n3.Ent18 (z39, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // z39 is row 2 of Clase6Nivel3Entreno18, and z78 in the fifth slot is row 1, the first
        // exercise.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z78, 40);
        // M1 and M2 are passed here. M1 is also the first class that Clase6Nivel3Entreno18 passes
        // to chain().
        chain(M1.class, M2.class, Clase6Nivel3Entreno18.class);
    }

    @Override
    protected void info() {
        // Creates the dialog from this screen's Context.
        new DialogInfoClases6Nivel3Entreno18(this);
    }
}
