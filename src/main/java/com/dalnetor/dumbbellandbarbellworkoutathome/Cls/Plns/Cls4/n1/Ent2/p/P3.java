/*
 * Get-ready screen 3 of training 2 (z78), placed after M2, which names P3 as its next screen, and
 * before M3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls4.n1.Ent2 (z78, 55 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer3, 11);
        // z15 is row 2, the exercise before z78; Ent2 get-ready screens pass 55 s where Ent1's
        // pass 45.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z15, 55);
        chain(M2.class, M3.class, C4N1E2.class);
    }

    @Override
    protected void info() {
        // Training 2's info dialog, with this activity as context.
        new DialogInfoClases4Nivel1Entreno2(this);
    }
}
