/*
 * Configures the get-ready screen before the tenth exercise of training 1, z64, and opens that
 * training's info dialog when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Plns.Cls6.n1.Ent1 (z64, 45 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 0);
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z32, 45);
        // Places this screen between M9 and M10, matching row 10 of the overview and R.id.ejer10.
        // The z32 passed above is row 9's exercise, the one before it.
        chain(M9.class, M10.class, Clase6Nivel1Entreno1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno1(this);
    }
}
