/*
 * Sets up the get-ready screen before the second Cls13 exercise, z41, for the ClsP base. It uses
 * the same exercise data that M2 would pass, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Cls13 (z41, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer2, 0);
        // R.string.z46 names the exercise just done on M1, the previous step rather than the
        // following one.
        exercise(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", R.string.z46, 40);
        // M1 leads into this screen and M2 follows it, with Cl13Act as home.
        chain(M1.class, M2.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
