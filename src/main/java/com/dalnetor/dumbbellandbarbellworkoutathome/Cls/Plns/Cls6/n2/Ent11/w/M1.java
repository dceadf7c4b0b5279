/*
 * Sets up the first exercise screen with row 1's exercise, z63, and row 2's name, z33. The
 * overview hands M1 to chain as its first argument.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n2.Ent11 (z63, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 0);
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z33, 40);
        // Null fills the first slot because M1 opens the sequence that the overview passes to
        // chain. P2 names M1 first in return.
        chain(null, P2.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
