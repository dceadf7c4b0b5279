/*
 * Gives ClsM the data for exercise z39, the fourth screen in training C5N3E11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n3.Ent11 (z39, 45 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // M3 passes z39, this screen's own exercise, in the same fifth slot, so that slot links
        // each screen to the exercise of the screen that follows; here it is z43.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z43, 45);
        // P4 also appears second in M3's chain, so moving or renaming P4 affects both screens.
        chain(P4.class, P5.class, C5N3E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno11(this);
    }
}
