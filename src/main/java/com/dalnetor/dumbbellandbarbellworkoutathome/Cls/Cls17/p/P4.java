/*
 * Gives ClsP the data for the get-ready screen of z84, the fourth row of Cl17Act, and builds the
 * Cls17 info dialog from info() with this activity as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls17 (z84, 25 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_17, R.id.ejer4, 8);
        // In P screens the fifth argument names the previous row: z78 comes just before z84 in
        // Cl17Act. The 25 here is below the 35 that the rows and M screens use.
        exercise(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", R.string.z78, 25);
        chain(M3.class, M4.class, Cl17Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases17NoEquip(this);
    }
}
