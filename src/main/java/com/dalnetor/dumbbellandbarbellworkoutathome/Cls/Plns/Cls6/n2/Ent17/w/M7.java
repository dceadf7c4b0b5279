/*
 * Configures the Ent17 exercise screen between P7 and P8, passing layout, exercise and neighbours
 * in data() and building the Ent17 dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls6.n2.Ent17 (z102, 40 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 11);
        // z37 is the exercise of the following screens P8 and M8, and P8 in turn passes z102 back.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z37, 40);
        chain(P7.class, P8.class, Clase6Nivel2Entreno17.class);
    }

    @Override
    protected void info() {
        // The dialog receives this screen as its Context and is not stored.
        new DialogInfoClases6Nivel2Entreno17(this);
    }
}
