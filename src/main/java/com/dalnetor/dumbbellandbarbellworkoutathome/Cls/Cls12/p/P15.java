/*
 * Sets up the get-ready screen before the final Cls12 exercise, z71, for the ClsP base. It reuses
 * the exercise data that M15 passes, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls12 (z71, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer15, 0);
        // Unlike the M screens, the fifth argument here is the exercise just done: z70, from M14.
        exercise(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", R.string.z70, 40);
        // M14 comes before this screen and M15 after it.
        chain(M14.class, M15.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
