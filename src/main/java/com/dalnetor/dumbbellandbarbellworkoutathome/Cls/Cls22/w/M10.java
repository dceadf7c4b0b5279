/*
 * Sets up step 10 of Cls22 for exercise z71 on the ClsM base, and info() opens the Cls22 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls22 (z71, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer10, 0);
        // R.string.z72 is the eleventh Cl22Act row, right after z71, and the key string equals
        // that of the z71 row.
        exercise(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", R.string.z72, 50);
        chain(P10.class, P11.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
