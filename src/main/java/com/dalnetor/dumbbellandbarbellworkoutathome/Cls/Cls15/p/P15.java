/*
 * Configures the Cls15 ClsP screen with view id ejer15: data() passes layout, image, the z38
 * texts, GIF, a second text and 40 seconds, then the M14/M15 chain, and info() opens the Cls15
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Cls15 (z38, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer15, 0);
        // z38 is row 15 of Cl15Act and z32, the fifth argument, is row 14, the reverse of the M
        // screens, whose fifth argument names the following row.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z32, 40);
        chain(M14.class, M15.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
