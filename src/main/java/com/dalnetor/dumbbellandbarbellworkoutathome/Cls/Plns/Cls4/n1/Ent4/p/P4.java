/*
 * Fills in a ClsP screen of Ent4 for z39, the fourth row of C4N1E4, with 10 and the Ent4 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls4.n1.Ent4 (z39, 10 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer4, 0);
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z38, 10);
        // Following the pattern where P k names M k-1 then M k, this passes M3 and M4, while z38
        // above is the third row.
        chain(M3.class, M4.class, C4N1E4.class);
    }

    @Override
    protected void info() {
        // Passing this as the Context means ClsP is itself a Context subclass; the dialog object
        // is not kept here.
        new DialogInfoClases4Nivel1Entreno4(this);
    }
}
