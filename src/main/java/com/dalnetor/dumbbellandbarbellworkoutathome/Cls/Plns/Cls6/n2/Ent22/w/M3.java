/*
 * Configures exercise step z37 of training Ent22 via ClsM, the third row, linked from P3 to P4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 3 of Cls.Plns.Cls6.n2.Ent22 (z37, 35 s), generated from the chain data.
 */
public class M3 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer3 is the same id that P3 passes for this row.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer3, 0);
        // The name after the identifier is z39, row four; P4, the next link, shows z39 and names
        // z37 back.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z39, 35);
        chain(P3.class, P4.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
