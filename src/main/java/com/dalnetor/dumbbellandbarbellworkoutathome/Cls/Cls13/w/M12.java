/*
 * Sets up the twelfth exercise step of the Cls13 run for the ClsM base. It passes the layout and
 * view id, the z102 exercise data and its neighbours, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls13 (z102, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer12, 0);
        // The fifth argument, R.string.z103, names the next exercise, row 13 of Cl13Act and the
        // thirteenth dialog entry.
        exercise(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", R.string.z103, 40);
        // P12 leads into this screen and P13 follows it, with Cl13Act as home.
        chain(P12.class, P13.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
