/*
 * Sets up the z39 exercise screen of training 22. data() gives layout, picture, slot ejer4, the
 * exercise and its linked classes, and info() opens the training 22 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n1.Ent22 (z39, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 0);
        // z39 is row 4 of the overview, and R.string.z43 is row 5, so the fifth value is the
        // following exercise. The time is 35.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z43, 35);
        // Neighbours are P4 and P5, this screen's number and the next, then the overview class.
        chain(P4.class, P5.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
