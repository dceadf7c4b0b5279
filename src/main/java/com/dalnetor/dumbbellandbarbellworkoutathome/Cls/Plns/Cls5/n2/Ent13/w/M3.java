/*
 * Fixes the arguments for exercise screen three of this training: its view id, its row from
 * C5N2E13, its neighbours for chain and its dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n2.Ent13 (z23, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 11);
        // Row 3 of C5N2E13 gives z23 with the same GIF, token and 40; z59 is row 4.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z59, 40);
        // M2 also passes P3, so the two M screens share that class.
        chain(P3.class, P4.class, C5N2E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno13(this);
    }
}
