/*
 * Sets up a Cls14 screen on ClsM: data() passes the layout, image, view id ejer2, the z78 exercise
 * with 20 seconds and the P2/P3 chain, while info() shows the Cls14 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls14 (z78, 20 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_14, R.id.ejer2, 9);
        // The first and fifth texts are both z78 because every Cls14 row is z78, so unlike in
        // Cls15 the fifth argument stays the same from screen to screen.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z78, 20);
        chain(P2.class, P3.class, Cl14Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases14NoEquip(this);
    }
}
