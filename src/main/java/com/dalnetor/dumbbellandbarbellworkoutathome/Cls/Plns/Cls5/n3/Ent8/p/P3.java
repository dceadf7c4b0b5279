/*
 * Sets up the 25-second get-ready screen between M2 and M3, with C5N3E8 as home and the training's
 * info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n3.Ent8 (z78, 25 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 9);
        // z15 is the exercise M2 shows, and M2 chains to this screen and names z78 in its own
        // fifth slot. The pair thus point at each other. z78 is the third row of C5N3E8.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z15, 25);
        chain(M2.class, M3.class, C5N3E8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno8(this);
    }
}
