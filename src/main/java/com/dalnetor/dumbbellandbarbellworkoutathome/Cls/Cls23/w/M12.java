/*
 * Gives ClsM the twelfth Cls23 exercise step: z17 with its description, gif and 50, then the chain
 * to P12, P13 and Cl23Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls23 (z17, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer12, 0);
        exercise(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", R.string.z23, 50);
        // P13's index is one above this class, as in every M screen shown, so a step inserted here
        // shifts these and all later indices.
        chain(P12.class, P13.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
