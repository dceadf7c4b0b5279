/*
 * Supplies exercise screen 6 of Ent15, z49 for 35 seconds, and opens the Ent15 info dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n1.Ent15 (z49, 35 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer6 and z49 match row 6 of C5N1E15.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 0);
        // R.string.z52 is row 7, the next exercise; 35 matches the z49 row.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z52, 35);
        // P6 and P7 carry this screen's number and the next; C5N1E15 goes third.
        chain(P6.class, P7.class, C5N1E15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno15(this);
    }
}
