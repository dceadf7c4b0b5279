/*
 * Configures the ClsM step for Ent9's last row with constants and shows the Ent9 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n1.Ent9 (z64, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 11);
        // 0 stands where the other steps give the next row's name, since no row follows z64; the
        // seconds are 35.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", 0, 35);
        // P15 fills the first slot, and the second slot is null, which ends the chain at this
        // step.
        chain(P15.class, null, Clase6Nivel1Entreno9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno9(this);
    }
}
