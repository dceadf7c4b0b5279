/*
 * Sets up the last exercise step of the Cls12 run for the ClsM base. It passes the layout and view
 * id, the z71 exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls12 (z71, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer15, 0);
        // 0 stands where the next exercise's name goes, because z71 is the last row of Cl12Act.
        exercise(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", 0, 40);
        // null as the second class ends the run; only P15 precedes this screen.
        chain(P15.class, null, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
