/*
 * Gives ClsM the data for the fourth Cls22 exercise step and the dialog for info(); the class
 * holds no fields of its own.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls22 (z62, 50 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer4, 0);
        // z62 is the exercise here and the fifth argument in M3, and z65 here is M5's exercise, so
        // these strings link the steps in order.
        exercise(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", R.string.z65, 50);
        chain(P4.class, P5.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
