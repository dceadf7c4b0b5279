/*
 * Configures the Cls23 get-ready screen for step 11 through ClsP, showing z32 and linking the
 * exercise screens on each side.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Cls23 (z32, 50 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer11, 0);
        // In get-ready screens the fifth argument is the previous exercise: z64 is row 10 in
        // Cl23Act and the exercise of M10, which chain lists first.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 50);
        chain(M10.class, M11.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
