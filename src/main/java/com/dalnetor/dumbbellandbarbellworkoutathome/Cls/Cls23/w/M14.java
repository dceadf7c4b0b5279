/*
 * Sets up the fourteenth Cls23 exercise step for ClsM and opens the Cls23 no-equipment dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls23 (z20, 50 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer14, 0);
        // z45 is row 15 of Cl23Act, the last of its fifteen rows, so the step after this one is
        // the list's final exercise.
        exercise(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", R.string.z45, 50);
        chain(P14.class, P15.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
