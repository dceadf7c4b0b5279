/*
 * Configures exercise step 7 (z53) of training 20 through ClsM, and info() builds the training's
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls6.n3.Ent20 (z53, 35 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 11);
        // z43, the exercise of row 8, fills the next-exercise slot.
        exercise(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", R.string.z43, 35);
        // P7 has the same number as this step and P8 is one above it.
        chain(P7.class, P8.class, Clase6Nivel3Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno20(this);
    }
}
