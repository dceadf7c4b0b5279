/*
 * Sets up the first Cls4 exercise screen through ClsM: z03 at 40 seconds, z28 as the next title,
 * and the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls4 (z03, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer1, 0);
        exercise(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", R.string.z28, 40);
        // The first link is null, where M2 onward pass the P class of their own number; only P2
        // and Cl4Act are named.
        chain(null, P2.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
