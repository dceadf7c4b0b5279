/*
 * Supplies one Cls9 n2 screen's data to ClsP. data() passes view id ejer8, z93 with 30, and the
 * chain M7, M15, C9ActN2. info() opens the level 2 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls9.n2 (z93, 30 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // z78 is M7's exercise. At this level the P screen passes 30, the same value as the rows,
        // while levels 1 and 3 use 35 and 20.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z78, 30);
        // M7's chain lists P15 as its next class, and this call lists M7 as its first. Together
        // they link the seventh and last exercise screens.
        chain(M7.class, M15.class, C9ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel2(this);
    }
}
