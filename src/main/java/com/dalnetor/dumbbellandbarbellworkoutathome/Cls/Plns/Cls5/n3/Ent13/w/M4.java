/*
 * Supplies ClsM with the data for z59, the fourth row of training C5N3E13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent13 (z59, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 11);
        // z38 is the fifth row of C5N3E13, the one after z59. The GIF name and video string repeat
        // those of the z59 row there.
        exercise(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", R.string.z38, 40);
        // P4 and P5 take the two neighbour slots, in that order.
        chain(P4.class, P5.class, C5N3E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno13(this);
    }
}
