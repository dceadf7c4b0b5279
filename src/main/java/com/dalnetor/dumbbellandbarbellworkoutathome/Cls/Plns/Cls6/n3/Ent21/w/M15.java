/*
 * Configures the z39 step of training 21 for 35 seconds, reached from P15, with null where the
 * other classes name a following class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n3.Ent21 (z39, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 8);
        // 0 stands where the other M classes pass a string id for the next exercise, matching the
        // null second argument of chain.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 0, 35);
        // P15 names M15 as its second chain argument, which is the link that leads here.
        chain(P15.class, null, Clase6Nivel3Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno21(this);
    }
}
