/*
 * Configures the second Ent8 exercise screen, between P2 and P3. data() gives ClsM z15 and its
 * neighbours, and info() opens the Ent8 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Plns.Cls5.n2.Ent8 (z15, 30 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        // ejer2 follows the step number, and the 9 is the value every Ent8 screen passes.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer2, 9);
        // Runs z15 for 30 seconds. z78 is the next exercise, the third row of C5N2E8.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z78, 30);
        // P2 is the neighbour before this screen and P3 the one after it.
        chain(P2.class, P3.class, C5N2E8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno8(this);
    }
}
