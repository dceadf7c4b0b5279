/*
 * Configures exercise screen M9 of Ent7 for z75 at position 9 (ejer9), chained to P9 and to P15,
 * which lists M9 first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls6.n2.Ent7 (z75, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 11);
        // z99 is position 10, the last Ent7 row, and the title P15 shows after this step.
        exercise(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", R.string.z99, 40);
        chain(P9.class, P15.class, Clase6Nivel2Entreno7.class);
    }

    /**
     * Opens the Ent7 info dialog on this screen; the object is not kept.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno7(this);
    }
}
