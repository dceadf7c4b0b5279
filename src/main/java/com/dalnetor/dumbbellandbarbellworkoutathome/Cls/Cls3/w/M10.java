/*
 * Sets up the tenth Cls3 exercise screen through ClsM. It shows z72 at 50 seconds, links to P10,
 * P11 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Cls3 (z72, 50 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer10, 0);
        // z75 is the eleventh row of Cl3Act, right after z72, so this fifth argument names the
        // following exercise.
        exercise(R.string.z72, R.string.Desc_z72, "z72.gif", "WG-n88Uwyls", R.string.z75, 50);
        chain(P10.class, P11.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
