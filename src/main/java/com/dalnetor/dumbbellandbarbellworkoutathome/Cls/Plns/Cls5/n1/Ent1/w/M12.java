/*
 * Hands the ClsM base this screen's layout, plan 5 artwork and element id, the exercise's name,
 * description, GIF and id string, the following exercise's name and the linked classes. info()
 * builds the Ent1 dialog on each call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls5.n1.Ent1 (z55, 35 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer12, 0);
        // z49 is the row after z55 in C5N1E1. Reordering those rows means changing this name too.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z49, 35);
        // P12 and P13 pair this screen's number with the next, and C5N1E1 is passed last.
        chain(P12.class, P13.class, C5N1E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno1(this);
    }
}
