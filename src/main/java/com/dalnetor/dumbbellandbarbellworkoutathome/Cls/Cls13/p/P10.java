/*
 * Sets up the get-ready screen before the tenth Cls13 exercise, z100, for the ClsP base. It uses
 * the same exercise data that M10 passes, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Cls13 (z100, 40 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer10, 0);
        // The fifth argument, R.string.z93, is the exercise just done on M9, not the next one.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z93, 40);
        // M9 comes before this screen and M10 after it, with Cl13Act as home.
        chain(M9.class, M10.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
