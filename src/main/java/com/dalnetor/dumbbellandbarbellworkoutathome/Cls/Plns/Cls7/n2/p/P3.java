/*
 * Supplies ClsP with the data for get-ready screen 3 of level 2. info() builds
 * DialogInfoClases7Nivel2 on this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls7.n2 (z52, 60 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer3, 0);
        // R.string.z15 is row 2, the exercise before z52 (row 3). 60 seconds, like the other level
        // 2 get-ready screens shown.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z15, 60);
        // Passes M2 and M3, the exercise screens numbered 2 and 3, followed by C7ActN2.
        chain(M2.class, M3.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
