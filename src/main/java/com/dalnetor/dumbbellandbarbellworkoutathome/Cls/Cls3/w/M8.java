/*
 * Sets up the eighth Cls3 exercise screen through ClsM. It shows z54 at 50 seconds, links to P8,
 * P9 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls3 (z54, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer8, 0);
        // z71 is the ninth row of Cl3Act, right after z54, so it is named as the following
        // exercise.
        exercise(R.string.z54, R.string.Desc_z54, "z54.gif", "8ZT4m47m0bU", R.string.z71, 50);
        chain(P8.class, P9.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
