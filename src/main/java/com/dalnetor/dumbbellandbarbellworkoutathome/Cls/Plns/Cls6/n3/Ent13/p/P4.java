/*
 * Configures one step of the Ent13 workout sequence by overriding two hooks of ClsP: data() hands
 * over layout, image, exercise details and neighbouring classes, and info() opens the training's
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls6.n3.Ent13 (z15, 10 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer4, 0);
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z15, 10);
        // M3 is named as the step before and M4 as the step after; M4's own chain call names P4
        // first, so reordering steps means editing both calls.
        chain(M3.class, M4.class, Clase6Nivel3Entreno13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno13(this);
    }
}
