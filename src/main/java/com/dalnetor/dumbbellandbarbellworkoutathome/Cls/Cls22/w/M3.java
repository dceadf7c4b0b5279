/*
 * Declares the third Cls22 exercise step as data for ClsM, with the same layout, image and dialog
 * as every other Cls22 screen shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Cls22 (z53, 50 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer3 matches the class number, as each screen passes the id whose suffix equals
        // its own index, while the trailing 0 is the same in all of them.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer3, 0);
        exercise(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", R.string.z62, 50);
        chain(P3.class, P4.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
