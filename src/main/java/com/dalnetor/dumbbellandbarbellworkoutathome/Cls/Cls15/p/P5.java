/*
 * Sets up a Cls15 ClsP screen: data() hands over layout, image, view id ejer5, the z43 exercise
 * with 40 seconds and the M4/M5 chain, and info() shows the Cls15 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Cls15 (z43, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer5, 0);
        // z43 is row 5 of Cl15Act and the fifth argument z39 is row 4; M4 passes z43 as its own
        // fifth argument, so the two screens name each other's exercise.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z39, 40);
        chain(M4.class, M5.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
