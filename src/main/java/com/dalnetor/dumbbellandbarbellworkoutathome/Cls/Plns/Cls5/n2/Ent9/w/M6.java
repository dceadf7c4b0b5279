/*
 * Fills the ClsM screen for z73, sixth in the Ent9 dialog list, with view id ejer6 and 40 seconds.
 * info() builds the Ent9 dialog with this activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n2.Ent9 (z73, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 11);
        // z102, after the 11-character string, is the seventh dialog entry, right after z73. The
        // chain names P6, then P7, with the overview C5N2E9 last.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 40);
        chain(P6.class, P7.class, C5N2E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno9(this);
    }
}
