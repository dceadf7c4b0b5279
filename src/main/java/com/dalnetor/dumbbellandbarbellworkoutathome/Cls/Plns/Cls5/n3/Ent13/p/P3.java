/*
 * Supplies ClsP with the data for z23, the third row of training C5N3E13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n3.Ent13 (z23, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 11);
        // z15 is the row before z23, and M2 passes z23 in its own fifth slot, so the two screens
        // name each other's exercises.
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z15, 40);
        // M2 names this class second, and M3 carries the same number as this class.
        chain(M2.class, M3.class, C5N3E13.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno13(this);
    }
}
