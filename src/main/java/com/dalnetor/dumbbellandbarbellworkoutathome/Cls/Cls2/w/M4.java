/*
 * Supplies the fixed data for exercise z33 in Cls2. screen() gets the shared exercise layout, the
 * clases_02 image and R.id.ejer4; exercise() gets the texts and media; chain() gets the
 * neighbours.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls2 (z33, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        // Every step screen shown in any class passes this same trailing 0, while the image and
        // the ejer id change per class and step.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_02, R.id.ejer4, 0);
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 40);
        chain(P4.class, P5.class, Cl2Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases2NoEquip(this);
    }
}
