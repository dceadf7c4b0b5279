/*
 * Describes one get-ready screen: data() passes a layout, a drawable, a view id and 11 to screen,
 * the exercise to exercise, and two M screens plus the summary to chain, while info() builds this
 * training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n2.Ent13 (z55, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 11);
        // The exercise is the last row of C5N2E13, z55, and the fifth argument names the row
        // before it, z89.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z89, 40);
        chain(M9.class, M15.class, C5N2E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno13(this);
    }
}
