/*
 * Fills ClsM's data() and info() hooks for exercise screen 10 of level 2. The info dialog is the
 * level 2 one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls7.n2 (z63, 40 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer10, 0);
        // R.string.z45 is row 11 of C7ActN2, the exercise after z63. 40 equals the seconds given
        // for z63 in that row list.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", R.string.z45, 40);
        // Passes P10 and P11, the get-ready screens numbered equal to 10 and one above it, then
        // C7ActN2.
        chain(P10.class, P11.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
