/*
 * Supplies the ClsM base with the tenth exercise step of class 9. It gives screen, exercise and
 * neighbours through data(), and the class-9 dialog through info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls9 (z15, 45 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_09, R.id.ejer10, 0);
        // z16, the row after z15 in Cl9Act, fills the following-exercise slot.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z16, 45);
        // P10 leads in and P11 follows. M9 passes P10 as its next screen, which links the two
        // steps.
        chain(P10.class, P11.class, Cl9Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9NoEquip(this);
    }
}
