/*
 * Supplies ClsM with the data for the Cls18 exercise screen of z15, the fourteenth row of Cl18Act,
 * and opens the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls18 (z15, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer14, 0);
        // z22 is the fifteenth and last row. Its own screen, M15, ends the list, and this screen's
        // chain passes P15 as the get-ready screen that follows.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z22, 50);
        chain(P14.class, P15.class, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
