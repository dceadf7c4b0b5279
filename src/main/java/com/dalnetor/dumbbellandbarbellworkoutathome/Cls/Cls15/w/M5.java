/*
 * Describes a Cls15 screen to ClsM: data() hands over layout, image, view id ejer5, the z43
 * exercise with 40 seconds and the P5/P6 chain, and info() opens the Cls15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Cls15 (z43, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_15, R.id.ejer5, 0);
        // z43 appears here as row 5 and also in P5; this screen's fifth argument z49 is row 6 of
        // Cl15Act, which M6 then uses as its first text.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 40);
        chain(P5.class, P6.class, Cl15Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases15NoEquip(this);
    }
}
