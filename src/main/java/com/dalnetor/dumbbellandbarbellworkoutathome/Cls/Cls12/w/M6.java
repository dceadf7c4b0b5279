/*
 * Sets up the sixth timed exercise step of the Cls12 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls12 (z51, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer6, 0);
        // R.string.z53 is the next exercise's name, and M7 shows z53 as its own.
        exercise(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", R.string.z53, 40);
        // P6 comes before and P7 after this screen, so the numbers step by one.
        chain(P6.class, P7.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
