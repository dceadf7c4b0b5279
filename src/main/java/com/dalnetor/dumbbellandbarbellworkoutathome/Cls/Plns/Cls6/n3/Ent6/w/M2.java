/*
 * Supplies ClsM with the settings for the Ent6 screen numbered 2 and opens the Ent6 info dialog
 * when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls6.n3.Ent6 (z02, 45 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer2 carries the same number as the class, as the view id does in every Mn screen
        // in this document.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 0);
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z63, 45);
        chain(P2.class, P3.class, Clase6Nivel3Entreno6.class);
    }

    @Override
    protected void info() {
        // Creates the dialog with this screen as its Context and keeps no reference to it.
        new DialogInfoClases6Nivel3Entreno6(this);
    }
}
