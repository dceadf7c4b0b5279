/*
 * Gives ClsM the data for the Cls18 exercise screen of z90, the tenth row of Cl18Act, and creates
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls18 (z90, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer10, 0);
        // z02 is row 11, the one after z90, so the list carries on past z90. Like every Cls18
        // screen here, the last argument to screen() is 0.
        exercise(R.string.z90, R.string.Desc_z90, "z90.gif", "1N6IO0p89mQ", R.string.z02, 50);
        chain(P10.class, P11.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
