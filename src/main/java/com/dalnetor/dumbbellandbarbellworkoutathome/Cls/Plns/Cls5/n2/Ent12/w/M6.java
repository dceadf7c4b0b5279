/*
 * Sets up M6 of training Ent12. data() passes the activity_clase_ejercicio layout with id ejer6,
 * exercise z73 for 40 seconds and P6 and P7 as neighbours, and info() opens the Ent12 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n2.Ent12 (z73, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 0);
        // z102 is row seven of C5N2E12, after z73 in row six; P7 names z73 back for the same pair.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 40);
        chain(P6.class, P7.class, C5N2E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno12(this);
    }
}
