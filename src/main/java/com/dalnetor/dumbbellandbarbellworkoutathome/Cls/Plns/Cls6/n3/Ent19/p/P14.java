/*
 * Configures get-ready step 14 (z32) of training 19 through the setters of ClsP, and info() builds
 * that training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls6.n3.Ent19 (z32, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer14, 0);
        // The fifth argument, z83, is the exercise of step 13, the one before. This screen passes
        // 40 s, while M14 passes 35 s for the same exercise.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z83, 40);
        // M13 is the exercise screen one number below this step and M14 is the one that shares its
        // number.
        chain(M13.class, M14.class, Clase6Nivel3Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno19(this);
    }
}
