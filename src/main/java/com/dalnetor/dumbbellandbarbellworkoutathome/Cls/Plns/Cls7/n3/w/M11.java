/*
 * Passes ClsM the data for exercise z45, 50 seconds on view R.id.ejer11, and hands P11, P12 and
 * C7ActN3 to chain(); M10 names the same P11 in its second chain() slot.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls7.n3 (z45, 50 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer11, 0);
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z55, 50);
        chain(P11.class, P12.class, C7ActN3.class);
    }

    @Override
    protected void info() {
        // info() builds the Cls7 level-3 dialog with this activity as its Context and keeps no
        // reference to it.
        new DialogInfoClases7Nivel3(this);
    }
}
