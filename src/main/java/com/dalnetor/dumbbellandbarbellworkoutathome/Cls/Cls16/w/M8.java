/*
 * Feeds ClsM the layout, picture, view id, exercise details and neighbouring screens of one Cls16
 * exercise, and creates the Cls16 info dialog when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls16 (z43, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer8, 11);
        // z38 fills the slot that holds the next home row's name in the M screens of Cls17, Cls18
        // and Cls2. The chain runs P8 and then P9, so this screen sits between get-ready screens 8
        // and 9.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z38, 40);
        chain(P8.class, P9.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
