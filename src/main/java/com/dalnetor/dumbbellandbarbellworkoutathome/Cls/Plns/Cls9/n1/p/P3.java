/*
 * Supplies a Cls9 n1 screen's data. data() passes view id ejer3, z52 with 35, and the chain M2,
 * M3, C9ActN1 to ClsP. info() opens the level 1 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls9.n1 (z52, 35 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer3, 0);
        // z15 in the fifth slot is M2's exercise, the row before z52. The P screens shown pass the
        // earlier exercise here, while M screens pass the later one.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z15, 35);
        // M2 comes first and M3 second. M2's own chain lists P3 as its next class.
        chain(M2.class, M3.class, C9ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel1(this);
    }
}
