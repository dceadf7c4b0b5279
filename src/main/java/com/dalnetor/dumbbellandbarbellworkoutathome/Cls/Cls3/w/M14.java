/*
 * Sets up the fourteenth Cls3 exercise screen through ClsM. It shows z100 at 50 seconds, links to
 * P14, P15 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls3 (z100, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer14, 0);
        // z105 is the fifteenth and last row of Cl3Act, so this screen names the final exercise as
        // its next one.
        exercise(R.string.z100, R.string.Desc_z100, "z100.gif", "", R.string.z105, 50);
        chain(P14.class, P15.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
