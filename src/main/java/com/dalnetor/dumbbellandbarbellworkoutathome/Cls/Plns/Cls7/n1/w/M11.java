/*
 * Fills the two ClsM hooks for exercise screen 11 of level 1. data() gives the exercise and linked
 * screens, and info() opens the level 1 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls7.n1 (z45, 35 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer11, 0);
        // R.string.z55 is the exercise after z45 in the dialog order, at position 12. 35 matches
        // the seconds listed in DialogInfoClases7Nivel1.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z55, 35);
        // Passes P11 and P12, the get-ready screens numbered equal to 11 and one above it, then
        // C7ActN1.
        chain(P11.class, P12.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
