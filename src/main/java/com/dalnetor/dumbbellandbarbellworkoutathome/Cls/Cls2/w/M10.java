/*
 * Feeds ClsM the data for the Cls2 exercise screen of z61, the tenth row of Cl2Act, and creates
 * the Cls2 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls2 (z61, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer10, 0);
        // z65 follows z61 in the rows, since z62 to z64 are not Cls2 rows. The chain P10 then P11
        // brackets this screen by its own number.
        exercise(R.string.z61, R.string.Desc_z61, "z61.gif", "KM56YRZ-RJ8", R.string.z65, 40);
        chain(P10.class, P11.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
