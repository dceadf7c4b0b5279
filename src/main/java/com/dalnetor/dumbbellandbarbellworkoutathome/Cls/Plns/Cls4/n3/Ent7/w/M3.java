/*
 * Hands the ClsM base this screen's layout, plan 4 artwork and element id, the exercise's name,
 * description, GIF and id string, the following exercise's name and the linked classes. info()
 * builds the Ent7 dialog with this object as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls4.n3.Ent7 (z23, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer3 matches the class number, and the trailing 11 is the same as in every Ent7
        // screen shown.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer3, 11);
        // z59 is the row after z23 in C4N3E7, and 40 equals that row's seconds and the dialog's
        // "40".
        exercise(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", R.string.z59, 40);
        chain(P3.class, P4.class, C4N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno7(this);
    }
}
