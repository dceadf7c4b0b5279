/*
 * Supplies ClsM with the settings for the Ent7 screen numbered 4 and opens the Ent7 info dialog
 * when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n3.Ent7 (z38, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer4 matches z38's place as the fourth row of Clase6Nivel3Entreno7 (z11, z15, z32,
        // z38).
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 11);
        // R.string.z39 in the fifth slot is the row after z38. The 40 matches the seconds in the
        // overview and dialog.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z39, 40);
        chain(P4.class, P5.class, Clase6Nivel3Entreno7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno7(this);
    }
}
