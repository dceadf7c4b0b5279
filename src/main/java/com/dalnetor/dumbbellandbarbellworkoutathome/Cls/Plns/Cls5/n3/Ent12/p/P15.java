/*
 * Supplies ClsP with the data for z75, the last row of training C5N3E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n3.Ent12 (z75, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // z43 is the previous row in C5N3E12. Because z75 is the final row, the next-exercise slot
        // used by the M screens has no row to name, and M15 passes 0 there.
        exercise(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", R.string.z43, 40);
        // M15 gets this class in its first slot and null in its second, so no class follows M15 in
        // its chain.
        chain(M14.class, M15.class, C5N3E12.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno12(this);
    }
}
