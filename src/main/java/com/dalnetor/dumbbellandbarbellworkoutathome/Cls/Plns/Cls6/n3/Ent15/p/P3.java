/*
 * Sets up the ClsP step for z63 in Ent15, placed between M2 and M3, with info() building the Ent15
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls6.n3.Ent15 (z63, 45 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer3, 0);
        // z02, row two, is the exercise before z63 in row three; 45 seconds, ten more than the
        // rows.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z02, 45);
        // M2's chain names P3 as its second argument, matching M2 here as the first.
        chain(M2.class, M3.class, Clase6Nivel3Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno15(this);
    }
}
