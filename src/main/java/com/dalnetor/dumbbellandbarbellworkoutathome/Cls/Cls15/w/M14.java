/*
 * Sets up a Cls15 screen on ClsM, passing data() the layout, image, view id ejer14, the z32
 * exercise with 40 seconds and the P14/P15 chain, with info() opening the class's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls15 (z32, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer14, 0);
        // z32 is row 14, and its fifth argument z38 refers to row 15, not row 3, even though both
        // rows carry the same text and GIF.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z38, 40);
        chain(P14.class, P15.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
