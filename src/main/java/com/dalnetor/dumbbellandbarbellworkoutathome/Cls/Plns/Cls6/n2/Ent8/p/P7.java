/*
 * Configures step screen P7 of Ent8 for z102 at position 7 (ejer7), chained to M6 and M7; P6 lists
 * M6 second, so M6 sits between them.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls6.n2.Ent8 (z102, 35 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 9);
        // z73, passed fifth, is position 6, the exercise P6 introduces and M6 follows.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z73, 35);
        chain(M6.class, M7.class, Clase6Nivel2Entreno8.class);
    }

    /**
     * Builds the Ent8 info dialog with this screen as Context.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno8(this);
    }
}
