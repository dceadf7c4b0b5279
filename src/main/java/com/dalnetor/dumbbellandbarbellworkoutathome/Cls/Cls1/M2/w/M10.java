/*
 * Feeds ClsM exercise screen ten of Cls1 mode 2, linked to get-ready screens P10 and P11 and to
 * DC1ActM2 for info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls1.M2 (z52, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer10, 0);
        // Traced against C1ActM2, row ten is z52 and row eleven is z93, so the fifth value names
        // the next exercise.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z93, 40);
        // The arguments run previous, next, then home, as in the other chain() calls of this mode.
        chain(P10.class, P11.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
