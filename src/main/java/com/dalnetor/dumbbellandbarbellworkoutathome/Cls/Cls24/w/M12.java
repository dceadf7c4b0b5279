/*
 * Declares the twelfth Cls24 exercise step as constant data for ClsM, plus the Cls24 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls24 (z89, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer12, 0);
        // z91 is row 13 in Cl24Act, and the 50 matches that row's value, so changing it for z89
        // means editing it here, in P12 and in the row.
        exercise(R.string.z89, R.string.Desc_z89, "z89.gif", "io7QFa_4zgk", R.string.z91, 50);
        chain(P12.class, P13.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
