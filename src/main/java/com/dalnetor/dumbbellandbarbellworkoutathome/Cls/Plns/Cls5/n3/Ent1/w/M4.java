/*
 * Fills the ClsM screen for z01, the fourth row of C5N3E1, with view id ejer4 and 45 seconds.
 * info() builds the Ent1 dialog with this activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent1 (z01, 45 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z38, 45);
        // z38, above, is the next row. P5, named second, shows z38 and names M4 first in return,
        // while P4 leads this chain.
        chain(P4.class, P5.class, C5N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno1(this);
    }
}
