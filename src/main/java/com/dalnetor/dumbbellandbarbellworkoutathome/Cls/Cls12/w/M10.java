/*
 * Sets up the tenth timed exercise step of the Cls12 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls12 (z66, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer10, 0);
        // R.string.z67 is the name of the following exercise, the eleventh row of Cl12Act.
        exercise(R.string.z66, R.string.Desc_z66, "z66.gif", "DAgKBDxyKpc", R.string.z67, 40);
        // P10 comes before and P11 after, so the run alternates get-ready and exercise screens.
        chain(P10.class, P11.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
