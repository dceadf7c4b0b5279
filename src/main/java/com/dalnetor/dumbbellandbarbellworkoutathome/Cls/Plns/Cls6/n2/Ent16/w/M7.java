/*
 * Configures the Ent16 exercise screen between P7 and P8, with data() passing layout, exercise and
 * neighbours and info() building the Ent16 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls6.n2.Ent16 (z102, 40 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 0);
        // The fifth argument z37 is the exercise of M8, the next exercise screen after P8.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z37, 40);
        chain(P7.class, P8.class, Clase6Nivel2Entreno16.class);
    }

    @Override
    protected void info() {
        // The new dialog is not stored in a field or local; only its construction happens here.
        new DialogInfoClases6Nivel2Entreno16(this);
    }
}
