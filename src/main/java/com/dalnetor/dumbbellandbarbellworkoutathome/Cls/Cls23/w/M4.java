/*
 * Declares the fourth Cls23 exercise step for ClsM, linking the get-ready screens P4 and P5 and
 * the Cl23Act home.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Cls23 (z39, 50 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer4 pairs with row 4 of Cl23Act, z39; every screen in this class uses the
        // R.id.ejer id with its own index.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer4, 0);
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z43, 50);
        chain(P4.class, P5.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
