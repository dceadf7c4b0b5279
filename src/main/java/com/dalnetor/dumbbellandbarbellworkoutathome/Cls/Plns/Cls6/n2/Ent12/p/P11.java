/*
 * Sets up P-screen 11 with row 11's exercise, z33, and row 10's name, z64, between M10 and M11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls6.n2.Ent12 (z33, 60 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // Passes 60, while row 11 of the overview and the M-screens pass 40. The two values are
        // independent constants.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z64, 60);
        // M10 names P11 second in its chain call, which mirrors M10 being first here.
        chain(M10.class, M11.class, Clase6Nivel2Entreno12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno12(this);
    }
}
