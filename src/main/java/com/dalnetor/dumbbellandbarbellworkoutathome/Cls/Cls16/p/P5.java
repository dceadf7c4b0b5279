/*
 * Sets up a Cls16 ClsP screen: data() supplies layout, image, view id ejer5, the z63 exercise with
 * 40 seconds and the M4/M5 chain, and info() shows the Cls16 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Cls16 (z63, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer5, 11);
        // z63 is row 5 of Cl16Act and z70, the fifth argument, is row 4, the text M4 uses first.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z70, 40);
        chain(M4.class, M5.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
