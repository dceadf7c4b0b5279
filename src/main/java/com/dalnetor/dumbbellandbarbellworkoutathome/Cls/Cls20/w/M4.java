/*
 * Sets up step 4 of Cls20 for exercise z08 through the inherited setters, and info() opens the
 * Cls20 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls20 (z08, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer4, 0);
        // The fifth slot holds z09, the fifth Cl20Act row and the title P5 shows. P5 in turn names
        // z08 as its own fifth argument.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z09, 40);
        chain(P4.class, P5.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
