/*
 * Sets up the z77 get-ready screen of training 22. data() supplies layout, picture, slot ejer15,
 * the exercise and its neighbours, and info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n1.Ent22 (z77, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // z77 is row 15, the last row of the overview, and R.string.z76 is row 14 just before it.
        // The time is 40, where the row holds 35.
        exercise(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", R.string.z76, 40);
        // Neighbours are M14 and M15, the previous and same number, ending with the training 22
        // overview.
        chain(M14.class, M15.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
