/*
 * Fills ClsP's hooks for level 1 get-ready screen 8. data() supplies layout, exercise and linked
 * screens, and info() opens the level 1 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls7.n1 (z93, 65 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // R.string.z78 is position 7, directly before z93 (position 8) in the dialog order. 65 is
        // the seconds value.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z78, 65);
        // Passes M7 and M8, the exercise screens numbered 7 and 8, followed by the level home
        // C7ActN1.
        chain(M7.class, M8.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
