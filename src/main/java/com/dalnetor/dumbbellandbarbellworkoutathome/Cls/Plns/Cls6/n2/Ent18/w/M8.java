/*
 * Sets up step 8 of the Ent18 sequence, exercise z78 for 35 seconds. data() registers resources
 * and neighbours with ClsM, and info() opens the Ent18 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n2.Ent18 (z78, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 0);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z78, 35);
        // P8 is the class before this step and P9 the class after it. The P classes and M classes
        // alternate along the sequence, as the chains of M6, M7 and this screen show.
        chain(P8.class, P9.class, Clase6Nivel2Entreno18.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno18(this);
    }
}
