/*
 * Supplies ClsM with the data for z11, the first row of training C5N3E12 and the class that
 * C5N3E12 names first in its chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls5.n3.Ent12 (z11, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer1, 0);
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z15, 40);
        // null fills the previous slot because no screen comes before the first exercise, which is
        // why only P2 is imported.
        chain(null, P2.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
