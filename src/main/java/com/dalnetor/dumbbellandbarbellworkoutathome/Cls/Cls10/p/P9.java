/*
 * Hands ClsP the settings of step 9 in Cls10's p package, and builds DialogInfoClases10NoEquip
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Cls10 (z42, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer9, 11);
        // z41, the eighth row, is named as the exercise before z42. M8 shows z41 and names z42
        // after it, so the two screens mirror each other.
        exercise(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", R.string.z41, 40);
        chain(M8.class, M9.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
