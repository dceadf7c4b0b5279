/*
 * Fills the ClsM screen for z32, ninth of the ten Ent9 dialog entries, with view id ejer9 and 40
 * seconds. info() builds the Ent9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n2.Ent9 (z32, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 11);
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 40);
        // P15 comes second here and shows z64, the tenth entry and the string passed above after
        // the 11-character string. P15 names M9 first and M15 second.
        chain(P9.class, P15.class, C5N2E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno9(this);
    }
}
