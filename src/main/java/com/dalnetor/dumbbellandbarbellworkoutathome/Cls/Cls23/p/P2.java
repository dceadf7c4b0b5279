/*
 * Supplies ClsP with the Cls23 get-ready screen for step 2, placed between exercise screens M1 and
 * M2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Cls23 (z33, 50 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer2, 0);
        // z15, the fifth argument, is row 1 of Cl23Act and z33 is row 2, so this screen carries
        // M2's exercise and M1's title.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z15, 50);
        chain(M1.class, M2.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
