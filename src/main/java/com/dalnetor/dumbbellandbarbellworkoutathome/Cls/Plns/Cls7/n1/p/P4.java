/*
 * Data for level 1 get-ready screen 4, handed to ClsP through data(). The info() hook builds the
 * level 1 dialog on this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls7.n1 (z44, 65 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer4, 0);
        // R.string.z52 is exercise 3, which comes before z44 (position 4) in the level list. 65 is
        // this screen's seconds value.
        exercise(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", R.string.z52, 65);
        // Passes M3 and M4, numbered one below 4 and equal to 4, with C7ActN1 last.
        chain(M3.class, M4.class, C7ActN1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel1(this);
    }
}
