/*
 * Passes ClsP the get-ready data for exercise z78, 50 seconds on view R.id.ejer7, and hands M6, M7
 * and C8ActN2 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls8.n2 (z78, 50 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer7, 0);
        // The exercise, GIF name and text key match C8ActN2's seventh row, and R.string.z38, the
        // fifth argument, is its sixth row, the exercise just before.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z38, 50);
        chain(M6.class, M7.class, C8ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel2(this);
    }
}
