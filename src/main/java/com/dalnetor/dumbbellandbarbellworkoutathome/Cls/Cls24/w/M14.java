/*
 * Configures the fourteenth Cls24 exercise step for ClsM, with P14, P15 and Cl24Act as chain
 * targets.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls24 (z101, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer14, 0);
        // z105 is the fifteenth and last row of Cl24Act, so this is the step before the list's
        // final exercise.
        exercise(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", R.string.z105, 50);
        chain(P14.class, P15.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        // Each Cls24 screen shown opens DialogInfoClases24NoEquip, so one dialog serves the whole
        // class.
        new DialogInfoClases24NoEquip(this);
    }
}
