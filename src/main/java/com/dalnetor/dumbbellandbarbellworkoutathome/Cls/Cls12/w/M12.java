/*
 * Sets up the twelfth timed exercise step of the Cls12 run for the ClsM base. It passes the layout
 * and view id, the exercise data and its neighbours, and info() builds the Cls12 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls12 (z68, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer12, 0);
        // The fifth argument, R.string.z69, names the next exercise, which M13 shows as its own.
        exercise(R.string.z68, R.string.Desc_z68, "z68.gif", "ZOJA0dN1yUw", R.string.z69, 40);
        // P12 leads into this screen and P13 follows it, with Cl12Act as home.
        chain(P12.class, P13.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
