/*
 * Configures the ClsP screen for z102, the fifteenth and last overview row, passing 45 seconds
 * against the row's 35. Info requests open the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n1.Ent6 (z102, 45 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // ejer15 is the id for the final row.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // z32 is row 14, the exercise completed just before z102.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z32, 45);
        // This screen sits between M14 and M15, so M15 runs the last exercise.
        chain(M14.class, M15.class, Clase6Nivel1Entreno6.class);
    }

    @Override
    protected void info() {
        // Builds the training's dialog with this screen as its Context.
        new DialogInfoClases6Nivel1Entreno6(this);
    }
}
