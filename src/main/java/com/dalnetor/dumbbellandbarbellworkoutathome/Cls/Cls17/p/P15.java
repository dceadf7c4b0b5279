/*
 * Gives ClsP the data for the get-ready screen of z39, which is the seventh and last row of
 * Cl17Act, and opens the Cls17 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls17 (z39, 25 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // The view id ejer7 follows the row's position, seven, and not the 15 in the class name.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_17, R.id.ejer7, 8);
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z15, 25);
        // M6 is the z15 exercise before this one, and M6's own chain names P15, which ties the two
        // screens together.
        chain(M6.class, M15.class, Cl17Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases17NoEquip(this);
    }
}
