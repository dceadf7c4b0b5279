/*
 * Fills the ClsP screen for z55 in training Ent1 of level 3, with view id ejer12 and 35 seconds.
 * info() builds the Ent1 dialog for that level.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls5.n3.Ent1 (z55, 35 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer12, 0);
        // z33, after the 11-character string, is the row just before z55 in C5N3E1. So this P
        // screen names the previous exercise, while the M screens shown pass the following one.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z33, 35);
        chain(M11.class, M12.class, C5N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno1(this);
    }
}
