/*
 * Gives ClsM the fixed data for z78, third in the Ent2 dialog's list. info() builds that shared
 * dialog with this screen as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls5.n2.Ent2 (z78, 40 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        // ejer3 matches z78's third place in the dialog's arrays.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer3, 11);
        // The fifth argument, z01, is the fourth entry in the dialog's list, the one after z78.
        // The 40 matches the dialog's value.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z01, 40);
        // M2 passes P3 second, and this class passes it first. P4 comes second here, following the
        // same numbering step.
        chain(P3.class, P4.class, C5N2E2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno2(this);
    }
}
