/*
 * Supplies ClsM with step 10 of Cls11, showing z21 for 40 seconds, and builds the Cls11 info
 * dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls11 (z21, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer10, 0);
        // z22 is the eleventh row of Cl11Act, the one after z21. Reordering those rows means
        // changing this argument.
        exercise(R.string.z21, R.string.Desc_z21, "z21.gif", "MXCiTkb6AOU", R.string.z22, 40);
        chain(P10.class, P11.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
