/*
 * Configures the second Cls23 exercise step for ClsM with fixed resources and the neighbours P2
 * and P3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls23 (z33, 50 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer2, 0);
        // This screen and P2 pass the same z33, Desc_z33, gif and code string; only the fifth
        // argument differs, z38 here and z15 in P2.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 50);
        chain(P2.class, P3.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
