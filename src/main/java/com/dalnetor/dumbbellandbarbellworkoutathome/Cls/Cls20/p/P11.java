/*
 * Sets up step 11 of Cls20 for exercise z43 through the inherited screen, exercise and chain
 * setters. It uses the ClsP base where the M steps use ClsM, and info() opens the Cls20 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Cls20 (z43, 40 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer11, 0);
        // The fifth slot holds R.string.z42, which is the exercise before z43 in the Cl20Act rows.
        // The M steps put the following exercise there instead.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z42, 40);
        chain(M10.class, M11.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
