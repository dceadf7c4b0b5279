/*
 * Configures the opening 20-second step of this training: exercise z11 at the ejer1 slot, with P2
 * in the second chain slot and Clase6Nivel3Entreno3 as the third argument.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n3.Ent3 (z11, 20 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer1, 0);
        // z15 is the entry right after z11 in the dialog arrays; exercise steps name the following
        // exercise here, while the ten-second steps name the preceding one.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 20);
        // Unlike the other steps of this package, the first class slot is null, as no step comes
        // before z11; P2 names M1 in that slot in turn.
        chain(null, P2.class, Clase6Nivel3Entreno3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno3(this);
    }
}
