/*
 * Configures the fifth Ent6 exercise screen, between P5 and P6. It passes the z28 exercise and its
 * neighbours to ClsM, and info() opens the Ent6 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls5.n2.Ent6 (z28, 40 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // ejer5 is the same view id that P5 uses for this position.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer5, 0);
        // Uses the same z28 data as P5 and P13. z11 is the next exercise, which M6 runs.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z11, 40);
        // P5 is the neighbour before this screen and P6 the one after it.
        chain(P5.class, P6.class, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
