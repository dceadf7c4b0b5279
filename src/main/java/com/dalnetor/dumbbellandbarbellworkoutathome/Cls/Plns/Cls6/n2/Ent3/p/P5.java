/*
 * Prepares the 10-second get-ready pause of Ent3 before its fifth exercise, z38, on the tabata
 * layout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n2.Ent3 (z38, 10 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer5, 0);
        // For P screens the fifth argument is the exercise just done: z01 is the fourth row, right
        // before z38 in Clase6Nivel2Entreno3.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z01, 10);
        // M4 and M5 frame the index, so P screen k is passed M(k-1) and Mk.
        chain(M4.class, M5.class, Clase6Nivel2Entreno3.class);
    }

    @Override
    protected void info() {
        // Opens the same dialog as every other Ent3 screen, with this activity as its Context; no
        // reference to it is kept here.
        new DialogInfoClases6Nivel2Entreno3(this);
    }
}
