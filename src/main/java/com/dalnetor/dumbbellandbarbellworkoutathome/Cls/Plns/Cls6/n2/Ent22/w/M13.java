/*
 * Configures exercise step z95 of training Ent22 via ClsM, the thirteenth row, between P13 and
 * P14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls6.n2.Ent22 (z95, 35 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer13 tracks the row position of z95.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z76 is row fourteen, the next exercise; the GIF name and identifier are the ones on the
        // overview's z95 row.
        exercise(R.string.z95, R.string.Desc_z95, "z94.gif", "CtCXpxIJpZs", R.string.z76, 35);
        chain(P13.class, P14.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
