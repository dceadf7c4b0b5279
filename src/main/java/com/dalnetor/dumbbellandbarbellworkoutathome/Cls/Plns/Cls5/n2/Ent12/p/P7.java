/*
 * Sets up P7 of training Ent12. data() passes the activity_clase_ejercicio layout with id ejer7,
 * exercise z102 for 40 seconds and neighbours M6 and M7, and info() opens the Ent12 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls5.n2.Ent12 (z102, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer7, 0);
        // z73 is C5N2E12's row six, before z102 in row seven, while M6 passes z102 as its
        // following name.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z73, 40);
        chain(M6.class, M7.class, C5N2E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno12(this);
    }
}
