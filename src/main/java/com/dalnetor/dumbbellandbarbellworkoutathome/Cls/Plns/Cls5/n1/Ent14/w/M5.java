/*
 * Supplies exercise screen 5 of Ent14, z45 for 35 seconds, and opens the Ent14 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls5.n1.Ent14 (z45, 35 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer5 picks row 5; z45 appears again as row 13, which M13 shows.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer5, 0);
        // R.string.z11 is row 6, the next exercise, and 35 matches the z45 row.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z11, 35);
        // P5 and P6 carry this screen's number and the next; C5N1E14 goes third.
        chain(P5.class, P6.class, C5N1E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno14(this);
    }
}
