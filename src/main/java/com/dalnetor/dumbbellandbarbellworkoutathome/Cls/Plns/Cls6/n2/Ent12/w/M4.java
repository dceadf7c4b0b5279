/*
 * Sets up exercise screen 4 with row 4's exercise, z01, and row 5's name, z38, between P4 and P5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls6.n2.Ent12 (z01, 40 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 0);
        // The file name and string are copied from row 4, so the two must stay equal if either is
        // edited.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z38, 40);
        // The third argument, Clase6Nivel2Entreno12, is the same for every M and P screen of this
        // training.
        chain(P4.class, P5.class, Clase6Nivel2Entreno12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno12(this);
    }
}
