/*
 * Defines a ClsP step of training Ent22 for z62, the eighth row, linked back to M7 and forward to
 * M8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Plns.Cls6.n2.Ent22 (z62, 40 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer8 follows row position, which here happens to equal the class number.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer8, 0);
        // z55 is the seventh row, the one before z62.
        exercise(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", R.string.z55, 40);
        chain(M7.class, M8.class, Clase6Nivel2Entreno22.class);
    }

    /**
     * Each Ent22 screen shown here opens this same dialog class.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
