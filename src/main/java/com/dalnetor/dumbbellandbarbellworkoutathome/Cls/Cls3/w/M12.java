/*
 * Sets up the twelfth Cls3 exercise screen through ClsM. It shows z91 at 50 seconds, links to P12,
 * P13 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls3 (z91, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer12, 0);
        // z96 follows z91 in Cl3Act's rows; P13 and the thirteenth screen use it as their
        // exercise.
        exercise(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", R.string.z96, 50);
        chain(P12.class, P13.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
