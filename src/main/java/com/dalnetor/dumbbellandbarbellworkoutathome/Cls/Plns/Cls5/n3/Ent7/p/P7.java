/*
 * Sets up the 30-second get-ready screen between M6 and M7, with C5N3E7 as home and the training's
 * info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls5.n3.Ent7 (z49, 30 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer7, 11);
        // z43 is the sixth row of C5N3E7, the one before z49. M7, chained next, shows the same z49
        // for 45 s and names z74, the eighth row, as the exercise that comes after it.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 30);
        chain(M6.class, M7.class, C5N3E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno7(this);
    }
}
