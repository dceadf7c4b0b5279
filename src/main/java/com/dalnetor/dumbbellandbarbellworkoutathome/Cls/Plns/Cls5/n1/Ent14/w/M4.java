/*
 * Supplies exercise screen 4 of Ent14, z12 for 35 seconds, and opens the Ent14 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n1.Ent14 (z12, 35 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer4 and z12 match row 4 of C5N1E14.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // R.string.z45 is row 5, the next exercise; 35 matches the seconds in the z12 row.
        exercise(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", R.string.z45, 35);
        // P4 and P5 carry this screen's number and the next; C5N1E14 goes third.
        chain(P4.class, P5.class, C5N1E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno14(this);
    }
}
