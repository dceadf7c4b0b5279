/*
 * Supplies ClsM with step 3 of Cls10 through data(), and builds DialogInfoClases10NoEquip from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Cls10 (z15, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer3, 11);
        // z19 is the fourth row, after z15, and it is the exercise that M4 in this package shows.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z19, 40);
        // P3 and P4 bracket this step, one number apart, as in the other steps.
        chain(P3.class, P4.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
