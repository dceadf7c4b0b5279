/*
 * Supplies ClsM with the data for z43, the fourteenth row of training C5N3E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Plns.Cls5.n3.Ent12 (z43, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // z75 is the row after z43 in C5N3E12, and M15, the screen further along the chain, shows
        // z75.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z75, 40);
        // P14 names this class second in its own chain, and P15 names it first, so both neighbours
        // link back here.
        chain(P14.class, P15.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
