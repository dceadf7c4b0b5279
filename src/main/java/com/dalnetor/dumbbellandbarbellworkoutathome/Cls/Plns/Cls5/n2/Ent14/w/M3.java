/*
 * Configures exercise screen three of this training: ejer3 and 0 for screen, row 3 of C5N2E14 for
 * exercise, and P3, P4 and the summary for chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n2.Ent14 (z51, 35 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // z51 with 35 matches row 3; z12 is row 4, which P4 shows.
        exercise(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", R.string.z12, 35);
        chain(P3.class, P4.class, C5N2E14.class);
    }

    @Override
    protected void info() {
        // The dialog is built with this activity as its Context and is not stored.
        new DialogInfoClases5Nivel2Entreno14(this);
    }
}
