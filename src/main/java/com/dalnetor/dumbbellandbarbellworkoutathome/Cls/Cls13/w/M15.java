/*
 * Sets up the last exercise step of the Cls13 run for the ClsM base. It passes the layout and view
 * id, the z105 exercise data and its neighbours, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls13 (z105, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer15, 0);
        // 0 fills the next exercise's slot, since z105 is the last entry in Cl13Act and in the
        // dialog arrays.
        exercise(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 0, 40);
        // null as the second class ends the run; P15 alone precedes this screen.
        chain(P15.class, null, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
