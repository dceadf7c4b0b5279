/*
 * Declares the Cls23 get-ready screen for step 8 as constant data for ClsP, plus the Cls23 dialog
 * for info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Cls23 (z86, 50 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer8, 0);
        // Traced against Cl23Act, z86 is row 8 and z52 is row 7, the exercise of M7, which chain
        // passes first with M8 second.
        exercise(R.string.z86, R.string.Desc_z86, "z86.gif", "ZcEpO65_OdU", R.string.z52, 50);
        chain(M7.class, M8.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
