/*
 * Feeds step 10 of level-2 training 1 to the ClsM base: exercise z64 for 40 seconds, its linked p
 * classes and the training overview. info() creates the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls6.n2.Ent1 (z64, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 0);
        // z33 is the row after z64 in Clase6Nivel2Entreno1, so this w step names the next
        // exercise.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z33, 40);
        // For w step n the chain receives the p classes n and n+1, here P10 and P11.
        chain(P10.class, P11.class, Clase6Nivel2Entreno1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno1(this);
    }
}
