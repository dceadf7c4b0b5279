/*
 * Configures the fourth Cls24 exercise step for ClsM, linking P4, P5 and the Cl24Act home.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls24 (z50, 50 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer4, 0);
        // z50 and z54 are rows 4 and 5 of Cl24Act, so both the exercise and the following title
        // must move if the row list is reordered.
        exercise(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", R.string.z54, 50);
        chain(P4.class, P5.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
