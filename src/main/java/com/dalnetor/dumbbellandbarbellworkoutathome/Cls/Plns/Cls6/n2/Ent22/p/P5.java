/*
 * Defines a ClsP step of training Ent22 for z43, its fifth row, sitting between M4 and M5 and
 * opening DialogInfoClases6Nivel2Entreno22 on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 5 of Cls.Plns.Cls6.n2.Ent22 (z43, 40 s), generated from the chain data.
 */
public class P5 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer5, 0);
        // Trace: the rows run z37, z39, z43, so the name passed after the identifier is z39, the
        // one before, and the time is 40.
        exercise(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", R.string.z39, 40);
        chain(M4.class, M5.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
