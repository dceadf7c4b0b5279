/*
 * Level 1 get-ready screen 5. data() passes its layout, exercise and neighbours to ClsP, and
 * info() opens DialogInfoClases7Nivel1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls7.n1 (z23, 65 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer5, 0);
        // R.string.z44, position 4, names the exercise before z23 in the dialog order. 65 seconds,
        // like the other get-ready screens of this level.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z44, 65);
        // Passes M4 and M5, the exercise screens numbered 4 and 5, then the level 1 home.
        chain(M4.class, M5.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
