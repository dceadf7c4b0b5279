/*
 * Describes a Cls16 ClsP screen: data() hands over layout, image, view id ejer9, the z38 exercise
 * data at 40 seconds and the M8/M9 chain, and info() builds the Cls16 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Cls16 (z38, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer9, 11);
        // z38 is row 9 of Cl16Act and z43 is row 8; as in the other P screens, the fifth text is
        // the earlier row.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z43, 40);
        chain(M8.class, M9.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
