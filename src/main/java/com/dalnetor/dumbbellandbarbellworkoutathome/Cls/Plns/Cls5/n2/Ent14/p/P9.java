/*
 * Gives get-ready screen nine its data: view id ejer9 and 0 for screen, row 9 of C5N2E14 for
 * exercise, and M8, M9 and the summary for chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls5.n2.Ent14 (z78, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 0);
        // The shown exercise and the previous name are both z78 because rows 8 and 9 of C5N2E14
        // are both z78.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z78, 40);
        chain(M8.class, M9.class, C5N2E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno14(this);
    }
}
