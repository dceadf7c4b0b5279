/*
 * Sets up the Ent11 exercise screen for row 2 of the overview, z33 for 40 seconds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n3.Ent11 (z33, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        // The fifth argument, z38, is row 3, the first of the two z38 rows.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 40);
        // Links P2 and P3, numbered on either side of this screen.
        chain(P2.class, P3.class, Clase6Nivel3Entreno11.class);
    }

    @Override
    protected void info() {
        // Uses this activity as the Context and keeps no reference.
        new DialogInfoClases6Nivel3Entreno11(this);
    }
}
