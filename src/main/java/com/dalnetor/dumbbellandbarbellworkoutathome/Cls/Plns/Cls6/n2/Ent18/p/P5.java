/*
 * Configures the Ent18 get-ready step between M4 and M5; data() passes layout, exercise and
 * neighbours to ClsP, and info() builds the Ent18 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n2.Ent18 (z45, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // z45 is the fifth overview row, and the fifth argument z12 is the fourth, the exercise of
        // the step before.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z12, 40);
        chain(M4.class, M5.class, Clase6Nivel2Entreno18.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno18(this);
    }
}
