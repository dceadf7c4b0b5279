/*
 * Sets up the z38 exercise screen of training 20. data() supplies layout, image, slot ejer9, the
 * exercise and its linked classes, and info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls6.n1.Ent20 (z38, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 11);
        // R.string.z15 comes after z38 here, just as M8 passed z38 as the exercise after z43.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z15, 35);
        // Unlike its siblings, the second neighbour is P15 rather than P10. P9 comes first, as in
        // M8.
        chain(P9.class, P15.class, Clase6Nivel1Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno20(this);
    }
}
