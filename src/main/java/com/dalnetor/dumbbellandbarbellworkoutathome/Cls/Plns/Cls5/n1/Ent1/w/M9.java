/*
 * Configures one exercise step through two ClsM hooks: data() hands the base class a layout,
 * image, view id and the exercise resources, and info() builds plan 5's first info dialog with
 * this screen as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n1.Ent1 (z32, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 0);
        // The fifth argument is z64, a different exercise from the z32 shown, so changing the step
        // order means updating this neighbour too.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 35);
        // P9 and P10 fill the first two slots, one number below and equal to this class's 9.
        chain(P9.class, P10.class, C5N1E1.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno1(this);
    }
}
