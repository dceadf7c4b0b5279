/*
 * Sets up the 45-second exercise screen between get-ready screens P7 and P8, with C5N3E7 as home
 * and the training's info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls5.n3.Ent7 (z49, 45 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer7, 11);
        // z74 is the eighth row of C5N3E7, the exercise after z49. P7, chained before this screen,
        // shows z49 for 30 s and names z43, the row before, in the same slot.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z74, 45);
        chain(P7.class, P8.class, C5N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno7(this);
    }
}
