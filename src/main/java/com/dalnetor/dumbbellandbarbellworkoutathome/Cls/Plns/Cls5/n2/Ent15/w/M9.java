/*
 * Passes row 9 of C5N2E15 (z64, 35), with view id ejer9 and 0, to the inherited calls and links P9
 * and P10 through chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n2.Ent15 (z64, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 0);
        // z65 is row 10, shown by M10, whose chain also names P10.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z65, 35);
        // P9 comes before P10 here, matching the P(k), P(k+1) order of the other M screens.
        chain(P9.class, P10.class, C5N2E15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno15(this);
    }
}
