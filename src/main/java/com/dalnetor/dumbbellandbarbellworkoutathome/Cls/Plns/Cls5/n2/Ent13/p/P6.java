/*
 * Configures one get-ready screen from fixed arguments to the inherited screen, exercise and chain
 * calls, and builds this training's info dialog in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls5.n2.Ent13 (z28, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 11);
        // Mirrors row 6 of C5N2E13 (z28), while the fifth argument is row 5's name, z38: P screens
        // point back a row, where M screens point forward.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z38, 40);
        chain(M5.class, M6.class, C5N2E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno13(this);
    }
}
