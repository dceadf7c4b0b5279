/*
 * Sets up step 4 of Cls22 for exercise z62 on the ClsP base, with the Cls22 info dialog behind
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls22 (z62, 50 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer4, 0);
        // R.string.z53 is the third Cl22Act row, the one before z62. This P step names the earlier
        // exercise where M steps name the later one.
        exercise(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", R.string.z53, 50);
        chain(M3.class, M4.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
