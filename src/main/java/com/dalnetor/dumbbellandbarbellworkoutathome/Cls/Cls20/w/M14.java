/*
 * Sets up step 14 of Cls20 for exercise z46, passing its resources and neighbours to the inherited
 * setters and opening the Cls20 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls20 (z46, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer14, 0);
        // R.string.z47 is the fifteenth and last Cl20Act row, the exercise after z46. The 40
        // matches every row listed there.
        exercise(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", R.string.z47, 40);
        chain(P14.class, P15.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
