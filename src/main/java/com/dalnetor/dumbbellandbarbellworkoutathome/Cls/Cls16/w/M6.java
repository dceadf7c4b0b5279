/*
 * Supplies the ClsM base with the data for one Cls16 exercise screen through three calls in
 * data(), and builds the Cls16 info dialog from info(), passing this activity as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls16 (z56, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer6, 11);
        exercise(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", R.string.z53, 40);
        // P6 is passed first and P7 second: each M screen names the P screen of its own number and
        // then the one after it, while the home activity is always passed last.
        chain(P6.class, P7.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
