/*
 * Sets up the last Cls21 step, exercise z31, through the inherited setters. It passes 0 as the
 * next exercise and null as the next class, and info() opens the Cls21 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls21 (z31, 50 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_21, R.id.ejer15, 0);
        exercise(R.string.z31, R.string.Desc_z31, "z31.gif", "DXePV3AtvkU", 0, 50);
        // null fills the slot that earlier steps give to a higher-numbered P class, so Cl21Act is
        // the only class passed after P15.
        chain(P15.class, null, Cl21Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases21NoEquip(this);
    }
}
