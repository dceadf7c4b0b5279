/*
 * Configures the fourth Ent8 exercise screen, between P4 and P5. It passes z01 and its neighbours
 * to ClsM and opens the Ent8 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 4 of Cls.Plns.Cls5.n2.Ent8 (z01, 30 s), generated from the chain data.
 */
public class M4 extends ClsM {

    @Override
    protected void data() {
        // ejer4 matches the step number, and the 9 is shared by all Ent8 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 9);
        // Runs z01 for 30 seconds. z38 is the next exercise, the fifth row of C5N2E8.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z38, 30);
        // P4 is the neighbour before this screen and P5 the one after it.
        chain(P4.class, P5.class, C5N2E8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno8(this);
    }
}
