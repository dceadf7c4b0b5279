/*
 * Supplies ClsM with the settings for the Ent7 screen numbered 8 and opens the Ent7 info dialog
 * when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls6.n3.Ent7 (z74, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer8 matches z74's place as the eighth row of Clase6Nivel3Entreno7.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 11);
        // R.string.z75 in the fifth slot is the row after z74. The 40 must stay in step with that
        // row and with the dialog's "40".
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z75, 40);
        chain(P8.class, P9.class, Clase6Nivel3Entreno7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno7(this);
    }
}
