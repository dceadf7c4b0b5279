/*
 * Configures the eighth Cls22 exercise step for ClsM from constant resources, with P8 and P9 as
 * its neighbours in the step chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls22 (z68, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer8, 0);
        exercise(R.string.z68, R.string.Desc_z68, "z68.gif", "ZOJA0dN1yUw", R.string.z69, 50);
        // Cl22Act, the third chain argument, is the same in every Cls22 screen shown, while the
        // first two classes go up by one with each M index.
        chain(P8.class, P9.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
