/*
 * Hands the ClsM base this screen's layout, plan 5 artwork and element id, the exercise's name,
 * description, GIF and id string, the following exercise's name and the linked classes. info()
 * builds the Ent1 dialog on each call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n1.Ent1 (z78, 35 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // z01 is the row after z78 in C5N1E1, and P4 uses it as its own exercise.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z01, 35);
        // P3 and P4 pair this screen's number with the next, and C5N1E1 is passed last.
        chain(P3.class, P4.class, C5N1E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno1(this);
    }
}
