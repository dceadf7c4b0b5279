/*
 * Gives ClsP the fixed data for the step paired with z73, sixth in Ent3's list. info() builds the
 * Ent3 dialog with this screen as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls5.n2.Ent3 (z73, 10 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        // ejer6 matches z73's sixth place in C5N2E3's rows and the dialog's arrays.
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer6, 0);
        // The 10 stands against 20 in the list. The fifth argument, z38, is the fifth entry, just
        // before z73.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z38, 10);
        // The first class is numbered one below this one and the second the same, the pattern P
        // screens follow.
        chain(M5.class, M6.class, C5N2E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno3(this);
    }
}
