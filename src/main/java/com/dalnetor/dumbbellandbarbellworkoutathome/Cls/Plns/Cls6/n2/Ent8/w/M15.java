/*
 * Sets up a ClsM exercise step of the same training as M1, M2 and M6, filling its data through the
 * inherited setters and opening that training's info dialog from info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n2.Ent8 (z37, 25 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        // ejer8 does not follow the class number 15.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 9);
        // The fifth argument is 0 here rather than the name of a following exercise.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 0, 25);
        // The second class is null, the mirror of M1, which passes null as its first.
        chain(P15.class, null, Clase6Nivel2Entreno8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno8(this);
    }
}
