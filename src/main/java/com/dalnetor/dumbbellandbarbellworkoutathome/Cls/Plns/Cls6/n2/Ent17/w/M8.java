/*
 * Configures the Ent17 exercise screen between P8 and P9; data() passes layout, exercise and
 * neighbours, and info() builds the Ent17 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n2.Ent17 (z37, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        // z89 in the fifth slot is the ninth overview row, the exercise after this screen's z37 in
        // eighth place.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z89, 40);
        chain(P8.class, P9.class, Clase6Nivel2Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno17(this);
    }
}
