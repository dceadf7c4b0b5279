/*
 * Supplies ClsM with the data for z102, the seventh row of training C5N3E13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls5.n3.Ent13 (z102, 40 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer7, 11);
        // z37 follows z102 and is the exercise that M8 shows, which carries the same GIF name and
        // video string as its row.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z37, 40);
        // P7 is named second by M6, and P8 is named first by M8, so both neighbours link back to
        // this chain position.
        chain(P7.class, P8.class, C5N3E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno13(this);
    }
}
