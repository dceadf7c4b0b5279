/*
 * Feeds ClsP the get-ready data for the fourteenth exercise of Cls1 mode 3, placed between M13 and
 * M14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Cls1.M3 (z79, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer14, 0);
        // The previous exercise, z78, sits at row thirteen of C1ActM3 and z79 at row fourteen. M14
        // repeats z79 but names z45 instead.
        exercise(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", R.string.z78, 40);
        // M13 precedes and M14 follows.
        chain(M13.class, M14.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
