/*
 * Sets up P-screen 6 with row 6's exercise, z49, and row 5's name, z43, between M5 and M6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls6.n2.Ent11 (z49, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 0);
        // Like every P-screen of this training, it passes 40, the same value as its overview row.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 40);
        // M5 names P6 second in its chain call, which mirrors M5 being first here.
        chain(M5.class, M6.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
