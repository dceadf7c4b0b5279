/*
 * Gives ClsM the data for the Cls17 exercise screen of z84, the fourth row of Cl17Act, and builds
 * the Cls17 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls17 (z84, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_17, R.id.ejer4, 8);
        // z88 is the row after z84. P4, the get-ready screen for the same exercise, passes z78,
        // the row before it, so the two screen kinds point in opposite directions.
        exercise(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", R.string.z88, 35);
        chain(P4.class, P5.class, Cl17Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases17NoEquip(this);
    }
}
