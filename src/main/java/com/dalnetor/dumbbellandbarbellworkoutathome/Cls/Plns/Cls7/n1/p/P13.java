/*
 * Fills ClsP's data() and info() hooks for get-ready screen 13 of level 1. The dialog on this
 * screen is the shared level 1 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls7.n1 (z39, 65 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer13, 0);
        // R.string.z55 names exercise 12, which precedes z39 (position 13) in the dialog list. 65
        // seconds matches the other level 1 get-ready screens shown.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z55, 65);
        // Passes M12 and M13, the exercise screens numbered one below 13 and equal to 13, then
        // C7ActN1.
        chain(M12.class, M13.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
