/*
 * Configures a Cls15 screen through ClsM: data() gives the layout, image, view id ejer2, the z33
 * exercise with 40 seconds and the P2/P3 chain, and info() shows the Cls15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls15 (z33, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer2, 0);
        // z33 is row 2 of Cl15Act; the fifth argument z38 is row 3, the same text that returns in
        // row 15.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 40);
        chain(P2.class, P3.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
