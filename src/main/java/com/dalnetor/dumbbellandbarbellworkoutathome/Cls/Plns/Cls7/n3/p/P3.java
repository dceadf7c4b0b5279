/*
 * Passes ClsP the get-ready data for exercise z52: the shared layout and image, view R.id.ejer3,
 * the GIF name, a text key and a 50-second count, with M2, M3 and C7ActN3 handed to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls7.n3 (z52, 50 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer3, 0);
        // R.string.z15 in the fifth slot is the exercise id that M2 passes first to its own
        // exercise() call.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z15, 50);
        chain(M2.class, M3.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel3(this);
    }
}
