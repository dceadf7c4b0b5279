/*
 * Sets up the first Cls3 exercise screen through ClsM: z04 at 50 seconds, z19 as the next title,
 * and the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls3 (z04, 50 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer1, 0);
        exercise(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", R.string.z19, 50);
        // The first link is null, whereas M2 onward pass the P class of their own number there.
        // Only P2 and Cl3Act are named.
        chain(null, P2.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
