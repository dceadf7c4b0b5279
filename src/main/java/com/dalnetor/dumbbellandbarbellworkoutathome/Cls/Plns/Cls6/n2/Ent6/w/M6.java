/*
 * Configures exercise screen M6 of Ent6 for z11 at position 6 (ejer6), chained to P6 and P7; P7
 * lists M6 first in its chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls6.n2.Ent6 (z11, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 0);
        // z15 is position 7, the next exercise: the title P7 shows, with z11 passed back as P7's
        // fifth title.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        chain(P6.class, P7.class, Clase6Nivel2Entreno6.class);
    }

    /**
     * Shows the Ent6 info dialog using this screen as Context.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno6(this);
    }
}
