/*
 * Sets up the thirteenth Cls3 exercise screen through ClsM. It shows z96 at 50 seconds, links to
 * P13, P14 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Cls3 (z96, 50 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer13, 0);
        // z100 is named next here, and P14 uses z100 as its own exercise with z96 as its preceding
        // title, so the two screens mirror each other.
        exercise(R.string.z96, R.string.Desc_z96, "z96.gif", "R99ADR9aIxI", R.string.z100, 50);
        chain(P13.class, P14.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
