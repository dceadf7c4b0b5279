/*
 * Fills in a ClsP screen of Ent4 for z38, the third row of C4N1E4, between M2 and M3 in the linked
 * classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls4.n1.Ent4 (z38, 10 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer3, 0);
        // z33 is the row before z38; the 10 here differs from the 20 that C4N1E4 and the Ent4
        // dialog give z38, as in the other ClsP screens of Ent4.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z33, 10);
        chain(M2.class, M3.class, C4N1E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel1Entreno4(this);
    }
}
