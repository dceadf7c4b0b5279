/*
 * Sets up the second timed exercise step of the Cls12 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls12 (z47, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer2, 0);
        // R.string.z48 is the name of the following exercise, the third row of Cl12Act.
        exercise(R.string.z47, R.string.Desc_z47, "z47.gif", "D7rwphgy1kY", R.string.z48, 40);
        // P2 comes before and P3 after, so get-ready and exercise screens interleave by number.
        chain(P2.class, P3.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
