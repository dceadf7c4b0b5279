/*
 * Gives ClsM the data of one Cls9 n2 exercise screen. data() passes view id ejer3, z52 with 30,
 * and the chain P3, P4, C9ActN2. info() opens the level 2 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls9.n2 (z52, 30 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer3, 0);
        // z44 is the fourth row and follows z52 in C9ActN2. M2 named z52 in this same slot.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z44, 30);
        // P3 is shared with M2's chain, where it is the second class. That makes P3 the link
        // between M2 and this screen.
        chain(P3.class, P4.class, C9ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel2(this);
    }
}
