/*
 * Supplies ClsP with the data for z78, the third row of training C5N3E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n3.Ent12 (z78, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 0);
        // z15 is the second row, the one before z78. The exercise screens point forward in this
        // slot instead, as M2 shows z15 with z78.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z15, 40);
        // M2 lists P3 second, and M3 carries the same number as this class.
        chain(M2.class, M3.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
