/*
 * Fills the ClsM screen for z75, the fifteenth and last row of C5N3E1, with view id ejer15 and 45
 * seconds. info() builds the Ent1 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls5.n3.Ent1 (z75, 45 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // 0 is passed where the other screens give the next exercise's string id, as no row
        // follows z75.
        exercise(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 0, 45);
        // null takes the second slot, the only chain call shown with null there; P15 and the
        // overview C5N3E1 fill the other two.
        chain(P15.class, null, C5N3E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno1(this);
    }
}
