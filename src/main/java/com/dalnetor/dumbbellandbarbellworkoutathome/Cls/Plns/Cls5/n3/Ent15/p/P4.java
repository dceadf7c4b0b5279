/*
 * Sets up the get-ready step that shows exercise 4 of Ent15, chaining it between exercise screens
 * M3 and M4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls5.n3.Ent15 (z39, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer4 follows the class number, as on the other Ent15 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // z39 is row 4 of C5N3E15 and z38, the fifth argument, is row 3, the exercise before it.
        // 40 is the shared get-ready value.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z38, 40);
        // Passes the exercise screen one number lower, then the one with this screen's number,
        // then C5N3E15.
        chain(M3.class, M4.class, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the shared Ent15 info dialog with this activity as its Context.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
