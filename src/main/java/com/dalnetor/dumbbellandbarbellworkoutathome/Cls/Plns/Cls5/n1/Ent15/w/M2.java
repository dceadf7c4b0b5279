/*
 * Supplies exercise screen 2 of Ent15, z33 for 35 seconds, and opens the Ent15 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls5.n1.Ent15 (z33, 35 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer2 and z33 match row 2 of C5N1E15.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 0);
        // R.string.z38 is row 3, the next exercise, while P2 names z63 as the one before.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z38, 35);
        // P2 and P3 carry this screen's number and the next; C5N1E15 goes third.
        chain(P2.class, P3.class, C5N1E15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno15(this);
    }
}
