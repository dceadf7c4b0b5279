/*
 * Supplies ClsM with the data of training 4's second exercise screen, between get-ready screens P2
 * and P3, and with the info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls5.n3.Ent4 (z33, 20 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer2, 0);
        // z38 is the row after z33 and the exercise P3 prepares; 20 matches that overview row's
        // seconds.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 20);
        // P2 comes before and P3 after, with the overview last.
        chain(P2.class, P3.class, C5N3E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno4(this);
    }
}
