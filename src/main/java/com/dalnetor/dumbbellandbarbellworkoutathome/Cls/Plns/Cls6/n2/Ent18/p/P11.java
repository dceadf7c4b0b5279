/*
 * Configures the Ent18 get-ready step between M10 and M11; data() passes layout, exercise and
 * neighbours to ClsP, and info() builds the Ent18 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls6.n2.Ent18 (z22, 40 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        // ejer11 matches the screen number.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // z22 is the eleventh overview row, and the fifth argument z38 is the tenth, the exercise
        // of the step before.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z38, 40);
        chain(M10.class, M11.class, Clase6Nivel2Entreno18.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno18(this);
    }
}
