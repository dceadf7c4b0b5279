/*
 * Gives the ClsM base one screen's values: data() supplies view setup, the z38 exercise entry and
 * the neighbouring classes, and info() builds the training dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n3.Ent16 (z38, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // The first four arguments repeat P5's exactly, including the id string. Only the fifth
        // differs: z73 here against z01 in P5, and z73 is M6's exercise.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z73, 40);
        // P5 and P6 sit at this screen's number and one above it.
        chain(P5.class, P6.class, Clase6Nivel3Entreno16.class);
    }

    @Override
    protected void info() {
        // The dialog is built with this screen as Context and not stored.
        new DialogInfoClases6Nivel3Entreno16(this);
    }
}
