/*
 * Sets up the z62 exercise screen of training 22. data() supplies layout, picture, slot ejer8, the
 * exercise and its neighbours, and info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n1.Ent22 (z62, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 0);
        // z62 is row 8 and R.string.z70 is row 9 of Clase6Nivel1Entreno22, the exercise that
        // follows. The time is 35.
        exercise(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", R.string.z70, 35);
        // Gets P8 and P9, numbered like this screen and the one after, then the overview class.
        chain(P8.class, P9.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
