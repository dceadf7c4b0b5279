/*
 * Sets up the tenth exercise step of the Cls13 run for the ClsM base. It passes the layout and
 * view id, the z100 exercise data and its neighbours, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls13 (z100, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer10, 0);
        // R.string.z101 is the following exercise; the fourth argument matches row 10 of Cl13Act
        // and P10.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z101, 40);
        // P10 comes before and P11 after, so get-ready and exercise screens alternate.
        chain(P10.class, P11.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
