/*
 * Gives the data for one Cls9 n1 screen to ClsP. data() passes view id ejer8, z93 with 35, and the
 * chain M7, M15, C9ActN1. info() opens the level 1 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls9.n1 (z93, 35 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // z78 in the fifth slot is the exercise of M7, the first chain class. M15 uses 25 for z93,
        // where this screen uses 35.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z78, 35);
        // In C9ActN1's rows, z78 comes just before the last exercise, z93. So this chain links M7
        // to the final exercise screen, M15.
        chain(M7.class, M15.class, C9ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel1(this);
    }
}
