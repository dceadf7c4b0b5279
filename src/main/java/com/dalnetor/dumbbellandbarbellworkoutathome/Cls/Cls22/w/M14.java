/*
 * Sets up the fourteenth Cls22 step through ClsM's data() and info() hooks, using the shared
 * exercise layout and the Cls22 image.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls22 (z77, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer14, 0);
        // The fifth argument matches the exercise of the next M screen in this package, as M2
        // passing z53 while M3 shows z53 bears out.
        exercise(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", R.string.z78, 50);
        chain(P14.class, P15.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
