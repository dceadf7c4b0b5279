/*
 * Supplies ClsM with step 8 of Cls10, showing z41 for 40 seconds, and builds the Cls10 info dialog
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls10 (z41, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_10, R.id.ejer8, 11);
        // z42 is the ninth row and is what P9 shows. P9 in turn names z41 back, so both screens
        // change together.
        exercise(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", R.string.z42, 40);
        chain(P8.class, P9.class, Cl10Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases10NoEquip(this);
    }
}
