/*
 * Configures the tenth Cls23 exercise step for ClsM with the shared layout and image, linking P10,
 * P11 and the Cl23Act home.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls23 (z64, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer10, 0);
        // z32 follows z64 in Cl23Act's rows (10, then 11), and P11 shows z32, so this argument
        // follows the next step.
        exercise(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", R.string.z32, 50);
        chain(P10.class, P11.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
