/*
 * Sets up the z63 exercise screen of training 21. data() supplies layout, picture, slot ejer2, the
 * exercise and its linked classes, and info() opens the training 21 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n1.Ent21 (z63, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 8);
        // z63 is row 2 of Clase6Nivel1Entreno21, and R.string.z78 is row 3, so the fifth value is
        // the following exercise. The time is 35.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z78, 35);
        // Gets P2 and P3, this screen's number and the next, with the training overview last.
        chain(P2.class, P3.class, Clase6Nivel1Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno21(this);
    }
}
