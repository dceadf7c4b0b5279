/*
 * Supplies exercise screen 9 of Ent14, z78 for 35 seconds, and opens the Ent14 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n1.Ent14 (z78, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer9 picks row 9, the third z78 row, which follows M8's identical exercise.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 0);
        // R.string.z38 is row 10, the next exercise.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z38, 35);
        // P9 and P10 carry this screen's number and the next; C5N1E14 goes third.
        chain(P9.class, P10.class, C5N1E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno14(this);
    }
}
