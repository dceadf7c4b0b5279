/*
 * Configures the sixth Ent7 exercise screen, between P6 and P7. data() hands z43 and its
 * neighbours to ClsM, and info() opens the Ent7 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls5.n2.Ent7 (z43, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // ejer6 follows the step number, and the 11 is shared by all Ent7 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer6, 11);
        // Runs z43 for 40 seconds. z49 is the next exercise, the seventh row of C5N2E7.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 40);
        // P6 goes in the before slot and P7 in the after slot.
        chain(P6.class, P7.class, C5N2E7.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno7(this);
    }
}
