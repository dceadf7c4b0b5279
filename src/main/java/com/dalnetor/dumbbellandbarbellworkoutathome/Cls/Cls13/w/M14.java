/*
 * Sets up the fourteenth exercise step of the Cls13 run for the ClsM base. It passes the layout
 * and view id, the z104 exercise data and its neighbours, and info() builds the Cls13 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls13 (z104, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_13, R.id.ejer14, 0);
        // R.string.z105 is the name of the final exercise, which M15 shows after the P15 screen.
        exercise(R.string.z104, R.string.Desc_z104, "z104.gif", "ee5gWZl_jPw", R.string.z105, 40);
        // P14 comes before and P15 after this screen, with Cl13Act as home.
        chain(P14.class, P15.class, Cl13Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases13NoEquip(this);
    }
}
