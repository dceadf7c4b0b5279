/*
 * Fills the ClsM screen for z15, second in the Ent9 dialog list, with view id ejer2 and 40
 * seconds. info() builds the Ent9 dialog with this activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls5.n2.Ent9 (z15, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 11);
        // z78, after the 11-character string, is the entry right after z15 in the dialog list. The
        // other M screens of Ent9 shown here follow the same pattern.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 40);
        chain(P2.class, P3.class, C5N2E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno9(this);
    }
}
