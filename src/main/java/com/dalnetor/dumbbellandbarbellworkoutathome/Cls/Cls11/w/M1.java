/*
 * Supplies ClsM with the first step of Cls11, showing z01, the first row of Cl11Act, and builds
 * DialogInfoClases11NoEquip from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls11 (z01, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer1, 0);
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z02, 40);
        // null fills the slot where later steps pass an earlier get-ready class. M10, for example,
        // passes P10 there.
        chain(null, P2.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
