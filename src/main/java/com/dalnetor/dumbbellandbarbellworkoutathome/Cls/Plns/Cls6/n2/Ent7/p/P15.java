/*
 * Configures step screen P15 of Ent7 for z99, the tenth and last row, using ejer10 rather than the
 * 15 of its name, after M9, whose chain lists P15 second.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n2.Ent7 (z99, 35 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 11);
        // z75, the fifth title, is position 9, the exercise M9 shows just before.
        exercise(R.string.z99, R.string.Desc_z99, "z99.gif", "eEH107-AsGI", R.string.z75, 35);
        chain(M9.class, M15.class, Clase6Nivel2Entreno7.class);
    }

    /**
     * Shows the Ent7 dialog with this screen as Context; the instance is not kept.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno7(this);
    }
}
