/*
 * Exercise step 5 of training 20 (z63), set through ClsM. info() constructs the shared Entreno20
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n3.Ent20 (z63, 35 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // ejer5 follows the step number, and 11 is the fourth argument used across training 20.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 11);
        // z49, the exercise of row 6, is passed as the next exercise.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z49, 35);
        // P5 shares this number and P6 is one above it.
        chain(P5.class, P6.class, Clase6Nivel3Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno20(this);
    }
}
