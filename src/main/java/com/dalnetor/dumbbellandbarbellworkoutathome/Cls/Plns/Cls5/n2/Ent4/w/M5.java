/*
 * Gives ClsM the fixed data for z43, fifth in Ent4's list, at the list's 20. info() builds the
 * Ent4 dialog with this screen as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 5 of Cls.Plns.Cls5.n2.Ent4 (z43, 20 s), generated from the chain data.
 */
public class M5 extends ClsM {

    @Override
    protected void data() {
        // ejer5 matches z43's fifth place in C5N2E4's rows.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer5, 0);
        // The fifth argument, z49, is the sixth row, the one after z43.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z49, 20);
        // P5 comes first and P6 second, where M15 passes null second.
        chain(P5.class, P6.class, C5N2E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno4(this);
    }
}
