/*
 * Configures the opening ClsM step of Ent15, z01 for 35 seconds, which the overview's chain call
 * names first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls6.n3.Ent15 (z01, 35 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer1, 0);
        // z02, row two, is the next exercise.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z02, 35);
        // null fills the preceding slot because nothing comes before M1; P2 follows, and M15
        // mirrors this with null in the following slot.
        chain(null, P2.class, Clase6Nivel3Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno15(this);
    }
}
