/*
 * Fills in step 14 of the Cls4 level 3 training 1 sequence as a ClsP subclass, passing fixed ids,
 * a GIF name and linked classes and opening the training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls4.n3.Ent1 (z43, 35 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer14, 0);
        // z43 is row 14 of C4N3E1 and z49, the fifth argument, is row 13, which P13 passes as its
        // own exercise.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 35);
        chain(M13.class, M14.class, C4N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno1(this);
    }
}
