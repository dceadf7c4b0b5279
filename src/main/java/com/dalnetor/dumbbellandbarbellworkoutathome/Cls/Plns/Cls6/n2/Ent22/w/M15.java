/*
 * Sets up the last exercise step of training Ent22 via ClsM: z77, the fifteenth row, for 35
 * seconds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls6.n2.Ent22 (z77, 35 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer15, 0);
        // The next-name argument is 0 because z77 is the final row.
        exercise(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 0, 35);
        // null as the next link ends the chain, leaving P15 as the only neighbour.
        chain(P15.class, null, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
