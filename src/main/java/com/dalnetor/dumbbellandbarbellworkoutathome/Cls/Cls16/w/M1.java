/*
 * Configures the first Cls16 screen on ClsM: data() gives the layout, image, view id ejer1, the
 * z91 exercise with 40 seconds and its chain, and info() opens the Cls16 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls16 (z91, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_16, R.id.ejer1, 11);
        exercise(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", R.string.z79, 40);
        // null fills the first chain slot, where every other M screen shown passes a P class; M1's
        // z91 is the first row of Cl16Act.
        chain(null, P2.class, Cl16Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases16NoEquip(this);
    }
}
