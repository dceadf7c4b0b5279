/*
 * Sets up step 12 of Cls20 for exercise z44 on the ClsM base, and info() opens the Cls20 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls20 (z44, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_20, R.id.ejer12, 0);
        exercise(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", R.string.z45, 40);
        // P12 comes first and P13 second. The P side keeps the same low-then-high order, as P11
        // passes M10 before M11.
        chain(P12.class, P13.class, Cl20Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases20NoEquip(this);
    }
}
