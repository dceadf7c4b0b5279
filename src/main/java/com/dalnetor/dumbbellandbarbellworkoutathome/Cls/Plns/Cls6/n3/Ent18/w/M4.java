/*
 * Passes ClsM fixed data for one screen and builds training 18's dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n3.Ent18 (z12, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 0);
        // z12 is row 4 of Clase6Nivel3Entreno18, and z45 in the fifth slot is row 5. The 35
        // seconds match that list.
        exercise(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", R.string.z45, 35);
        // P4 and P5 are this screen's number and the next.
        chain(P4.class, P5.class, Clase6Nivel3Entreno18.class);
    }

    @Override
    protected void info() {
        // Only the dialog constructor runs, with this screen as Context.
        new DialogInfoClases6Nivel3Entreno18(this);
    }
}
