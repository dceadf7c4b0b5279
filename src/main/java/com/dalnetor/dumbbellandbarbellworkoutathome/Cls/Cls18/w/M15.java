/*
 * Gives ClsM the data for the Cls18 exercise screen of z22, the last row of Cl18Act, and creates
 * the Cls18 info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls18 (z22, 50 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_18, R.id.ejer15, 0);
        // Passes 0 as the next name and, below, null as the next screen, because no row follows
        // z22 in Cl18Act. This is the only screen here that does so.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 0, 50);
        chain(P15.class, null, Cl18Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases18NoEquip(this);
    }
}
