/*
 * Sets up the first exercise step of the Cls12 run for the ClsM base. It passes the layout and
 * view id, the z46 exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls12 (z46, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer1, 0);
        exercise(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", R.string.z47, 40);
        // null as the first class marks the start of the run. Cl12Act chains to this screen first,
        // and P2 follows it.
        chain(null, P2.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
