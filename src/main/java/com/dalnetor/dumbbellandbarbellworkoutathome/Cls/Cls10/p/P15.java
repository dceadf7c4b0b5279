/*
 * Hands ClsP the settings of step 15 in Cls10's p package, showing z43, the tenth row of Cl10Act,
 * with its neighbouring classes, and builds the Cls10 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls10 (z43, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // The last argument is 11 on every Cls10 screen here and 0 on the Cls1 and Cls11 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer10, 11);
        // z42, the ninth row, is named here as the exercise before this one.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z42, 40);
        chain(M9.class, M15.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
