/*
 * Sets up the 45-second get-ready screen between M3 and M4, with C5N3E9 as home and the training's
 * info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls5.n3.Ent9 (z01, 45 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 11);
        // z01 is the fourth row of C5N3E9, matching ejer4, and z78 is the third, the exercise
        // before it. This is the same exercise and neighbour as P4 of C5N3E8, but with 45 s
        // instead of 25.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z78, 45);
        chain(M3.class, M4.class, C5N3E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno9(this);
    }
}
