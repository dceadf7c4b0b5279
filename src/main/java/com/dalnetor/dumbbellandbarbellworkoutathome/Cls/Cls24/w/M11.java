/*
 * Sets up the eleventh Cls24 exercise step for ClsM, linked to the get-ready screens P11 and P12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Cls24 (z88, 50 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer11, 0);
        // P12 passes z89 with z88 as its fifth argument, the mirror of this call, which is how
        // neighbouring M and P screens agree.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z89, 50);
        chain(P11.class, P12.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
