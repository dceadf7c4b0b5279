/*
 * Sets up the final step of the Ent19 sequence, the second z38 exercise, for 35 seconds, with
 * info() showing the Ent19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n2.Ent19 (z38, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // 0 stands in the fifth position where earlier screens pass the next exercise's string,
        // since no exercise follows.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 0, 35);
        // null as the next class ends the sequence, while the overview activity remains the third
        // argument.
        chain(P15.class, null, Clase6Nivel2Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno19(this);
    }
}
