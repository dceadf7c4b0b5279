/*
 * Supplies the ClsM base with the sixth exercise step of class 9. data() gives its screen,
 * exercise and neighbours, and info() builds the class-9 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls9 (z10, 45 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer6, 0);
        // z12 follows z10 directly, since z11 is not a row of Cl9Act.
        exercise(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", R.string.z12, 45);
        // P6 and P7 bracket this step, one number behind and ahead of the pair M4 passes.
        chain(P6.class, P7.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
