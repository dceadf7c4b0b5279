/*
 * Defines a ClsP step of training Ent22 for z39, its fourth row, chained from M3 to M4 with
 * Clase6Nivel2Entreno22 as overview.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls6.n2.Ent22 (z39, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 0);
        // The fifth argument, z37, is the row before z39, and 40 seconds is passed instead of the
        // row's 35.
        exercise(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", R.string.z37, 40);
        chain(M3.class, M4.class, Clase6Nivel2Entreno22.class);
    }

    /**
     * info() passes this screen as the Context for the Ent22 dialog.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
