/*
 * Sets up P3 of training Ent11: the activity_clase_ejercicio layout with id ejer3, exercise z38
 * for 40 seconds, M2 and M3 as neighbours and C5N2E11 as the training class. info() opens the
 * Ent11 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n2.Ent11 (z38, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // z33 is the second row of C5N2E11, right before this third-row z38.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z33, 40);
        chain(M2.class, M3.class, C5N2E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno11(this);
    }
}
