/*
 * Sets up the Cls24 get-ready screen for step 8 through ClsP, with the Cls24 layout, image and
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Cls24 (z59, 50 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer8, 0);
        // z59 is row 8 of Cl24Act and z56 is row 7, the one before, as in every get-ready screen
        // shown.
        exercise(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", R.string.z56, 50);
        chain(M7.class, M8.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
