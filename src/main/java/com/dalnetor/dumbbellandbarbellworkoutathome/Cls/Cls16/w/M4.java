/*
 * Supplies ClsM with a Cls16 screen: layout, image, view id ejer4, the z70 exercise at 40 seconds
 * and the P4/P5 chain, plus an info() hook that opens the Cls16 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls16 (z70, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer4, 11);
        // z70 is row 4 of Cl16Act, and the fifth argument z63 is row 5, the text P5 uses first, so
        // the two screens name each other's exercise.
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", R.string.z63, 40);
        chain(P4.class, P5.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
