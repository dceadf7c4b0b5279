/*
 * Sets up step 7 of Cls20 for exercise z23 on the ClsP base, with the Cls20 info dialog behind
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls20 (z23, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer7, 0);
        // R.string.z10 is the sixth Cl20Act row, one before z23. M6, named first in chain() below,
        // shows that same z10 as its title.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z10, 40);
        chain(M6.class, M7.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
