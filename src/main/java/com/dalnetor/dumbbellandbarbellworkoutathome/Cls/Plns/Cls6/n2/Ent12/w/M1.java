/*
 * Sets up the first exercise screen of training 12 with row 1's exercise, z11, and row 2's name,
 * z15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n2.Ent12 (z11, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 0);
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        // Null comes first, as in training 11's M1, because M1 opens the sequence the overview
        // hands to chain. P2 names M1 first in return.
        chain(null, P2.class, Clase6Nivel2Entreno12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno12(this);
    }
}
