/*
 * Holds one Ent8 step's layout, image, view id, exercise, second name, seconds and linked classes
 * for ClsM, along with the Ent8 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls6.n1.Ent8 (z38, 25 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // ejer5 corresponds to z38, the fifth row of the Ent8 overview.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 9);
        // The second name z73 is the sixth row, directly after z38; 25 is the seconds from z38's
        // row.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z73, 25);
        // Linked to P5 and P6, and P6 is also the first-slot class in M6.
        chain(P5.class, P6.class, Clase6Nivel1Entreno8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno8(this);
    }
}
