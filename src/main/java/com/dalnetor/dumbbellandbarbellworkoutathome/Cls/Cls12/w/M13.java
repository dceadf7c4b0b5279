/*
 * Sets up the thirteenth timed exercise step of the Cls12 run for the ClsM base. It passes the
 * layout and view id, the exercise data and its neighbours, and info() builds the Cls12 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Cls12 (z69, 40 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer13, 0);
        // R.string.z70 is the next exercise's name; M14 passes it as its first argument.
        exercise(R.string.z69, R.string.Desc_z69, "z69.gif", "KgbXYG50FC0", R.string.z70, 40);
        // P13 comes before and P14 after, so the numbers step by one around this screen.
        chain(P13.class, P14.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
