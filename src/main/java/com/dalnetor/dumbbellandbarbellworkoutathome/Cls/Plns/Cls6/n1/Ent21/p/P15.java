/*
 * Sets up the z39 get-ready screen of training 21. data() supplies layout, image, slot, exercise
 * and neighbours, and info() opens the training 21 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n1.Ent21 (z39, 25 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // Uses slot ejer7 because z39 is row 7 of Clase6Nivel1Entreno21.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 8);
        // R.string.z15 is the row just before z39. The time here is 25, against 35 on this
        // training's exercise screens.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z15, 25);
        // M6 lists P15 as its second neighbour, and P15 lists M6 first, so the two classes point
        // at each other.
        chain(M6.class, M15.class, Clase6Nivel1Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno21(this);
    }
}
