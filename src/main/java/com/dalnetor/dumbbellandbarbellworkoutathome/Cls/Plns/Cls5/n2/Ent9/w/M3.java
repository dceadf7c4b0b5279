/*
 * Fills the ClsM screen for z78 in Ent9 of level 2, using view id ejer3 and 40 seconds, with
 * info() building the Ent9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n2.Ent9 (z78, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 11);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z01, 40);
        // P4, given second, is the screen that shows z01, the exercise named above after the
        // 11-character string. P4 in turn names M3 first in its own chain.
        chain(P3.class, P4.class, C5N2E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno9(this);
    }
}
