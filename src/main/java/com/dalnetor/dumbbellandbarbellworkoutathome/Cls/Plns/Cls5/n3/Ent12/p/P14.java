/*
 * Supplies ClsP with the data for exercise z43, the fourteenth row of training C5N3E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls5.n3.Ent12 (z43, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // z49 is the row above z43 in C5N3E12, while M14 of this package passes z75, the row
        // below, in the same slot.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 40);
        // M14 lists this class first in its own chain, so the pair point at each other.
        chain(M13.class, M14.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
