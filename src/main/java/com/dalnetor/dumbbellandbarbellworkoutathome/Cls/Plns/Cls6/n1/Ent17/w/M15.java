/*
 * Holds the data of Ent17's final exercise step, z55, reached from P15, and opens the Ent17 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n1.Ent17 (z55, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 11);
        // 0 sits where the next exercise name goes, since z55 is the last row.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 0, 40);
        // null as next marks the end of the sequence; P15 is the only P class imported.
        chain(P15.class, null, Clase6Nivel1Entreno17.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno17(this);
    }
}
