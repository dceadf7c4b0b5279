/*
 * Supplies ClsM with the data for z28, the sixth row of training C5N3E13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n3.Ent13 (z28, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 11);
        // z102 follows z28 in C5N3E13 and is the exercise that M7 shows.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z102, 40);
        // M7 names P7 first, so P7 lies between this screen and M7.
        chain(P6.class, P7.class, C5N3E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno13(this);
    }
}
