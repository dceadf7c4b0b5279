/*
 * Configures get-ready screen fifteen: screen gets view id ejer15 and 0, exercise gets row 15 of
 * C5N2E14, and chain gets M14, M15 and the summary.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n2.Ent14 (z79, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // z79 is row 15, and z33, the fifth argument, is row 14, the exercise M14 shows.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z33, 40);
        // M14 passes P15 in its own chain, matching this call's M14.
        chain(M14.class, M15.class, C5N2E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno14(this);
    }
}
